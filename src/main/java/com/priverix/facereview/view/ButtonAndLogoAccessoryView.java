/*
 * A LinearLayout holding a button and an optional logo image, both inflated from a layout
 * resource. Every constructor calls init, which inflates the children and looks them up once, so
 * the setters can rely on both views existing. The logo starts hidden and appears only after a
 * non-null drawable is set.
 */
package com.priverix.facereview.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priverix.facereview.R;

public class ButtonAndLogoAccessoryView extends LinearLayout {
    private ImageView logoView;
    private Button button;
    
    // ----------------------- CONSTRUCTORS --------------------------
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ButtonAndLogoAccessoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public ButtonAndLogoAccessoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ButtonAndLogoAccessoryView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.list_accessory, this);
        
        logoView = (ImageView) findViewById(R.id.logoImage);
        button = (Button) findViewById(R.id.accessoryButton);
        // The logo stays hidden until setLogoDrawable receives a drawable. GONE also means an
        // unset logo takes no layout space.
        logoView.setVisibility(GONE);
    }
    
    // ------------------------- PUBLIC METHODS --------------------------------
    
    public void setLogoDrawable(Drawable logoDrawable) {
        // A null drawable hides the view again with GONE instead of leaving an empty slot, and any
        // non-null drawable shows it.
        logoView.setVisibility(logoDrawable == null ? View.GONE : View.VISIBLE);
        logoView.setImageDrawable(logoDrawable);
    }
    
    public final void setButtonText(CharSequence text) {
        button.setText(text);
    }
    
    public final void setButtonText(int resId) {
        button.setText(resId);
    }
    
    public void setButtonOnClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
