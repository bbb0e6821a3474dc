/*
 * A settings row with a title, an auto-scaling value text and a background image, configurable
 * from XML through the FormItem styleable attributes. It switches between a value mode that shows
 * all three parts and a button mode that widens the title and hides the value and background.
 * setVisibility is overridden so that showing a row in button mode does not bring the hidden parts
 * back.
 */
package com.priverix.facereview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priverix.facereview.R;

public class FormItem extends RelativeLayout {
	
	ImageView rowBackground;
	
	private enum DisplayMode {
		BUTTON_MODE, VALUE_MODE;
	}

	private TextView titleView;
	private AutoScaleTextView valueView;

	private DisplayMode mode;

	public FormItem(Context context) {
		this(context, null);
	}

	public FormItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Attribute index 0 is read as the title, 1 as the value and 2 as the button flag; a missing
	 * title or value leaves the layout's own text in place, and the flag defaults to false.
	 */
	public FormItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = layoutInflater.inflate(R.layout.form_item, this);

		titleView = (TextView) view.findViewById(R.id.settingTitle);
		valueView = (AutoScaleTextView) view.findViewById(R.id.settingValue);
		rowBackground = (ImageView)view.findViewById(R.id.settingRowBackground);
		
		mode = DisplayMode.VALUE_MODE;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormItem, defStyle, 0);

		final String title = a.getString(0);
		final String value = a.getString(1);
		final boolean button = a.getBoolean(2, false);

		// The read values were copied into locals first, so the typed array can be recycled before
		// they are applied.
		a.recycle();

		if (title != null) {
			setTitle(title);
		}

		if (value != null) {
			setValue(value);
		}

		if (button) {
			changeToButtonMode();
		}
	}

	public void changeToValueMode() {
		titleView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		valueView.setVisibility(VISIBLE);
		rowBackground.setVisibility(VISIBLE);
		
		mode = DisplayMode.VALUE_MODE;
	}

	public void changeToButtonMode() {
		// In button mode the title spans the full width; in value mode it only wraps its content,
		// which leaves room for the value.
		titleView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		valueView.setVisibility(INVISIBLE);
		rowBackground.setVisibility(INVISIBLE);
		
		mode = DisplayMode.BUTTON_MODE;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setValue(String value) {
		valueView.setText(value);
	}
	
	@Override
	public void setVisibility(int visibility) {
	    // Visibility is applied to the three children rather than to the row itself, so in button
	    // mode VISIBLE shows only the title, while any other value is applied to all three.
	    if(visibility == VISIBLE && mode == DisplayMode.BUTTON_MODE){
	    	this.titleView.setVisibility(visibility);
	    	this.valueView.setVisibility(INVISIBLE);
	    	this.rowBackground.setVisibility(INVISIBLE);
	    }
	    else{
	    	this.titleView.setVisibility(visibility);
	    	this.valueView.setVisibility(visibility);
	    	this.rowBackground.setVisibility(visibility);
	    }
	}
	
	public AutoScaleTextView getValueView(){
		return this.valueView;
	}
	
	public TextView getTitleView(){
		return this.titleView;
	}
}
