/*
 * Replaces Toast.makeText when registered as a Robolectric shadow. It builds the toast through
 * ShadowToast's own makeText, then sets as its view a LinearLayout holding one TextView with the
 * same text. The resource-id overload resolves the text through the context and reuses the text
 * overload, so both overloads give the same view.
 */
package com.priverix.facereview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's toasts have no view, where Android's own (for the app's target SDK) hold a
 * LinearLayout with the text, which the app centres; this gives them that view.
 */
@Implements(Toast.class)
public class ToastViewShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        layout.addView(textView);
        toast.setView(layout);
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), duration);
    }
}
