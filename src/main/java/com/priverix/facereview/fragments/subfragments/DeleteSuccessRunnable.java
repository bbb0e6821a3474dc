/*
 * Runs on the UI thread after an online delete succeeds. It sends local broadcasts to refresh
 * online images, local images and settings, empties and reloads the fragment's online list, and
 * lowers the app's used image-slot count by one.
 */
package com.priverix.facereview.fragments.subfragments;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.priverix.facereview.R;

class DeleteSuccessRunnable implements Runnable {
	final ImageDeleteCallback callback;
	DeleteSuccessRunnable(ImageDeleteCallback imageDeleteCallback) {
		callback = imageDeleteCallback;
	}
	@Override
	public void run() {
		Toast.makeText(callback.confirmListener.menuListener.fragment.getActivity(), R.string.imageDeleted, Toast.LENGTH_LONG).show();
		LocalBroadcastManager.getInstance(callback.confirmListener.menuListener.fragment.getActivity()).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES"));
		LocalBroadcastManager.getInstance(callback.confirmListener.menuListener.fragment.getActivity()).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_LOCAL_IMAGES"));
		// An empty online adapter is what makes loadListsIfNeeded fetch the online list again.
		callback.confirmListener.menuListener.fragment.mergeAdapter.onlineAdapter.clear();
		callback.confirmListener.menuListener.fragment.loadListsIfNeeded();
		// One slot is freed per delete, so 3 used slots become 2; the settings broadcast comes
		// after the change so receivers read the new count.
		int usedImgSlotsAfterDelete = callback.confirmListener.menuListener.fragment.app.getUsedImageSlots() - 1;
		callback.confirmListener.menuListener.fragment.app.setUsedImageSlots(usedImgSlotsAfterDelete);
		LocalBroadcastManager.getInstance(callback.confirmListener.menuListener.fragment.app).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_SETTINGS"));
	}
}
