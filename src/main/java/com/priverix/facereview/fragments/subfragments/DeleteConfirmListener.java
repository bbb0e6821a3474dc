/*
 * Handles the "yes" button of the delete confirmation for the image at the fragment's
 * selectedImagePosition. For an online image it returns to the list page, turns loading on and
 * starts the delete through LoginRequest's around advice, with an ImageDeleteCallback to report
 * the result. For an offline image it deletes the row from the local offlineimage table and clears
 * the offline adapter so the list can be reloaded.
 */
package com.priverix.facereview.fragments.subfragments;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.LoginRequest;
import com.mashape.client.http.MashapeCallback;

import hu.obteren.facereview.data.image.OwnImageHolder;

import org.aspectj.runtime.internal.Conversions;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final DeleteMenuItemClickListener menuListener;
	
	DeleteConfirmListener(DeleteMenuItemClickListener deleteMenuItemClickListener) {
		menuListener = deleteMenuItemClickListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The selection is read when the button is pressed, so it relies on selectedImagePosition
		// still pointing at the image the menu was opened for.
		final OwnImageHolder selectedItem = menuListener.fragment.mergeAdapter.getItem(menuListener.fragment.selectedImagePosition);
		if(selectedItem.isOnline()) {
			menuListener.fragment.switchView(0);
			menuListener.fragment.setLoading(true);
			DataAccessObject dao = ((FaceReviewApplication)menuListener.fragment.getActivity().getApplication()).getDao();
			final int imageId = selectedItem.getImageId();
			final ImageDeleteCallback callback = new ImageDeleteCallback(this);
			// The advice gets dao and callback, plus an ImageDeleteClosure holding this listener,
			// dao, the boxed id and callback; running the closure ends in imageDelete_aroundBody0.
			LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(
					dao, callback, new ImageDeleteClosure(new Object[] {this, dao, Conversions.intObject(imageId), callback}));
		} else {
			SQLiteDatabase db = ((FaceReviewApplication)menuListener.fragment.getActivity().getApplication()).getDatabaseHelper().getWritableDatabase();
			try {
				db.delete("offlineimage", "imageId = ?", new String[] {Integer.toString(selectedItem.getImageId())});
			} finally {
				db.close();
			}
			// An empty offline adapter makes loadListsIfNeeded fetch it again, which switchView(0)
			// triggers when the image page was showing.
			menuListener.fragment.mergeAdapter.offlineAdapter.clear();
			menuListener.fragment.switchView(0);
		}
	}
	
	/**
	 * Plain body of the delete call, run by ImageDeleteClosure; returns the Thread that
	 * dao.imageDelete returns.
	 */
	static final Thread imageDelete_aroundBody0(DeleteConfirmListener listener, DataAccessObject dao, int imageId, MashapeCallback callback) {
		return dao.imageDelete(imageId, callback);
	}
}
