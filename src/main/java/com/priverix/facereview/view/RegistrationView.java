/*
 * A FrameLayout with the three standard view constructors plus one that takes a RegistrationDialog
 * and only uses that dialog's activity as its context; it inflates nothing and holds no state.
 */
package com.priverix.facereview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.priverix.facereview.fragments.dialogs.RegistrationDialog;

public class RegistrationView extends FrameLayout {
	
	public RegistrationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RegistrationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RegistrationView(Context context) {
		super(context);
	}
	
	public RegistrationView(RegistrationDialog parentFragment) {
		super(parentFragment.getActivity());
	}
}
