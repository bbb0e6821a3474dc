/*
 * Runs on the UI thread after an online delete fails: it shows a long failure toast and turns off
 * the loading state that DeleteConfirmListener switched on.
 */
package com.priverix.facereview.fragments.subfragments;

import android.widget.Toast;

import com.priverix.facereview.R;

class DeleteFailureRunnable implements Runnable {
	final ImageDeleteCallback callback;
	DeleteFailureRunnable(ImageDeleteCallback imageDeleteCallback) {
		callback = imageDeleteCallback;
	}
	@Override
	public void run() {
		Toast.makeText(callback.confirmListener.menuListener.fragment.getActivity(), R.string.failedToDeleteImage, Toast.LENGTH_LONG).show();
		callback.confirmListener.menuListener.fragment.setLoading(false);
	}
}
