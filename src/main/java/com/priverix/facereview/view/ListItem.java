package com.priverix.facereview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priverix.facereview.R;

import java.util.Random;

/**
 * List row with a score text, a details text and a thumbnail, each settable from XML attributes.
 */
public class ListItem extends RelativeLayout {

	private TextView pointTextView;
	private TextView detailsTextView;
	private SmartImageView smartImageView;
	
	/**
	 * Initializes members from the inflated layout.
	 * 
	 * @param context
	 */
	public ListItem(Context context) {
		this(context, null);
	}
	
	/**
	 * Gets customization parameters from XML attributes,
	 * sets the text and the image for children, initializes SmartImageView.
	 * 
	 * @param context
	 * @param attrs
	 */
    public ListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Gets customization parameters from XML attributes,
     * sets the text and the image for children, initializes SmartImageView.
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */	
    public ListItem(Context context, AttributeSet attrs, int defStyle) {
        // All constructors end here, so inflation and attribute reading happen exactly once per
        // instance.
        super(context, attrs, defStyle);
        // Inflate layout for list item
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)context.getSystemService(infService);
        // Inflating with this as root attaches the layout's views as children, so lookups below
        // find them.
        View v = li.inflate(R.layout.list_item_own_image, this);

        // Save the references to text views and to the image view
        pointTextView = (TextView)v.findViewById(R.id.pointText);
        detailsTextView = (TextView)v.findViewById(R.id.detailsText);
        smartImageView = (SmartImageView)v.findViewById(R.id.thumbImageView);

        // Random placeholder score
        Random rnd = new Random();

        // Get attributes from XML layout 
        // Use string formatting for pointTextView, e.g.
        // <string name="point_string">%d points</string>
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItem, defStyle, 0);
        // Attribute indexes follow the order of the ListItem styleable: 0 score format, 1 details,
        // 2 image.
        String pointFormat = a.getString(0);
        // The score is random between 50 and 99; with format "%d points" it yields e.g. "73
        // points". No format leaves the text unchanged.
        String pointText = pointFormat != null ? String.format(pointFormat, rnd.nextInt(50) + 50) : null;
        String detailsText = a.getString(1);
        Drawable d = a.getDrawable(2);
        // TypedArray must be recycled after all reads, so every value is taken out before this.
        a.recycle();

        // Set customization parameters
        // Text and thumbImage can be changed via XML properties.
        if (pointText != null)
        	pointTextView.setText(pointText);
        	
        // Missing attributes keep whatever the inflated layout already shows.
        if (detailsText != null)
          	detailsTextView.setText(detailsText);

        if (d != null)
        	smartImageView.setSimpleImage(d);
    }

}
