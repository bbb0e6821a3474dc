/*
 * Stores the text entered in a TextInputDialog as a user's favorite note when the dialog is
 * clicked. onClick prepares a FaceReviewCallback, then gives the DAO, the callback and a
 * FavoriteNoteSaveClosure to LoginRequest's around advice. The closure carries this listener, the
 * DAO, the user ID, the note and the callback. Running the closure calls favoriteSetNoteBody,
 * which has the DAO save the note. When the request finishes, the callback updates the LikeView's
 * image data and button and sends a refresh broadcast.
 */
package com.priverix.facereview.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.fragments.dialogs.TextInputDialog;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.SimpleSuccessfulResponse;

class FavoriteNoteSaveListener implements DialogInterface.OnClickListener {
	
	final LikeView likeView;
	private final TextInputDialog textDialog; 
	private final int userID;
	
	FavoriteNoteSaveListener(LikeView lv, TextInputDialog dlgForUserIdQuery, int userIdRef) {
		likeView = lv;
		textDialog = dlgForUserIdQuery;
		userID = userIdRef;
	}		

	@Override
	public void onClick(DialogInterface dlg, int which) {
		final FaceReviewApplication app = (FaceReviewApplication)likeView.getDataSource().getActivity().getApplicationContext();
		// Captured once when clicked and kept final, so the same text is sent to the DAO and later
		// written to the image data.
		final String newNote = textDialog.getValue();
		FaceReviewCallback<SimpleSuccessfulResponse> innerCallback =
				new FaceReviewCallback<SimpleSuccessfulResponse>(
					likeView.getDataSource().getActivity(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}
				) {
					@Override
					public void requestCompleted(MashapeResponse<SimpleSuccessfulResponse> response) {
						likeView.imageData.setFavoriteNote(app, newNote);
						// runOnUiThread moves the widget update and local broadcast onto the UI
						// thread regardless of which thread delivers the response.
						likeView.getDataSource().getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								likeView.buttonChangeFavoriteNoteText.setText(R.string.button_change_favorite_note);
								Intent favoriteNoteUpdated = new Intent("com.priverix.ACTION_REFRESH_FAVORITE_NOTE");
								favoriteNoteUpdated.putExtra("FAVORITE_USER_ID", newNote);
								LocalBroadcastManager.getInstance(likeView.getContext()).sendBroadcast(favoriteNoteUpdated);
							}
						});
					}			
				};
		DataAccessObject dao = app.getDao();				
		// State is packed as listener, DAO, user ID, note, callback; FavoriteNoteSaveClosure.run
		// depends on this order.
		LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, innerCallback,
				new FavoriteNoteSaveClosure(new Object[]{this, dao, userID, newNote, innerCallback}));
	}
	
	/**
	 * Returns the Thread produced by the DAO's favoriteSetNote call.
	 */
	final static Thread favoriteSetNoteBody(FavoriteNoteSaveListener fnsl, DataAccessObject dao,
			int faceReviewUserId, String note, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return dao.favoriteSetNote(faceReviewUserId, note, callback);
	}
	
}
