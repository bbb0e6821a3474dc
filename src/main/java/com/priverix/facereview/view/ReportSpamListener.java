/*
 * Reports the LikeView's current image as spam when a dialog button is clicked. onClick passes the
 * DAO, a FaceReviewCallback and a SpamReportClosure to LoginRequest's around advice. The closure
 * carries this listener, the DAO, the image ID and the callback. Its run calls spamReportBody,
 * which has the DAO file the report, and completion shows a thank-you toast.
 */
package com.priverix.facereview.view;

import android.content.DialogInterface;

import com.priverix.facereview.R;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.data.Utils;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.SimpleSuccessfulResponse;

class ReportSpamListener implements DialogInterface.OnClickListener {
	
	final LikeView likeView;
	
	ReportSpamListener(LikeView lv) {
		likeView = lv;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		final DataAccessObject dao = likeView.app.getDao();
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
				Utils.showToastFromBackground(likeView.getContext(), R.string.spam_thanks_for_reporting);
			}
			
		};
		// spamReport takes the ID as a string, so an image ID of 42 is sent as "42".
		String imageID = Integer.toString(likeView.imageData.getImageId());
		// State order (listener, DAO, image ID, callback) must match the slots
		// SpamReportClosure.run reads.
		LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao,  innerCallback,
			new SpamReportClosure(new Object[]{this, dao, imageID, innerCallback}));
	}
	
	/**
	 * Returns the Thread that the DAO's spamReport gives back.
	 */
	final static Thread spamReportBody(ReportSpamListener rsl, DataAccessObject dao, String imageId,
			MashapeCallback<SimpleSuccessfulResponse> callback) {
		return dao.spamReport(imageId, callback);		
	}
	
}
