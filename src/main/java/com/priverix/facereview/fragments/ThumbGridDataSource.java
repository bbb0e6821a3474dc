/*
 * Host callbacks letting a thumbnail grid select an image by position, reach its activity and ask
 * whether the larger data set is used.
 */
package com.priverix.facereview.fragments;

import android.support.v4.app.FragmentActivity;

public interface ThumbGridDataSource {
	void selectImage(int imagePosition);
	FragmentActivity getActivity();
	boolean isLargerDataSetUsed();
}
