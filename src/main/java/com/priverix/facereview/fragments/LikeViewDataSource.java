/*
 * Host callbacks for paging images, opening the menu and reaching the activity.
 */
package com.priverix.facereview.fragments;

import android.support.v4.app.FragmentActivity;

public interface LikeViewDataSource {
	FragmentActivity getActivity();
	void nextImage();
	void prevImage();
	void showMenu();
}
