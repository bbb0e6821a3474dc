/*
 * Receives the result of the online image delete and moves its handling onto the UI thread with
 * runOnUiThread, running DeleteSuccessRunnable on completion or DeleteFailureRunnable on error;
 * neither the response nor the exception is read.
 */
package com.priverix.facereview.fragments.subfragments;

import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.SimpleSuccessfulResponse;

class ImageDeleteCallback implements MashapeCallback<SimpleSuccessfulResponse> {
	final DeleteConfirmListener confirmListener;
	
	ImageDeleteCallback(DeleteConfirmListener deleteConfirmListener) {
		confirmListener = deleteConfirmListener;
	}
	@Override
	public void requestCompleted(
			final MashapeResponse<SimpleSuccessfulResponse> arg0) {
		confirmListener.menuListener.fragment.getActivity().runOnUiThread(new DeleteSuccessRunnable(this));
	}

	@Override
	public void errorOccurred(final Exception arg0) {
		confirmListener.menuListener.fragment.getActivity().runOnUiThread(new DeleteFailureRunnable(this));
	}
}
