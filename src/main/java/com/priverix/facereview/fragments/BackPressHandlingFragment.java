package com.priverix.facereview.fragments;

/**
 * Implemented by fragments that want first chance at the back key before the activity handles it.
 */
public interface BackPressHandlingFragment {
	/**
	 * Fragment has to handle back press
	 * @return true if back press was handled, otherwise false.
	 */
	boolean onBackPressed();	
}
