/*
 * Shows how many likes the logged-in registered user got from guest users, next to a fixed label
 * for registered users' likes. Every constructor inflates the layout and immediately calls
 * getGuestUserLikes, which asks the DataAccessObject for the count only when the application
 * reports a registered login and otherwise clears the guest text. The response arrives through a
 * FaceReviewCallback whose dialog listener only dismisses the dialog; the count is stored in a
 * field and the text is set in a Runnable posted to the main looper.
 */
package com.priverix.facereview.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.FaceReviewCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.user.GuestUserVotesResponse;

public class GuestUserVotesView extends LinearLayout {
	
	private TextView guestUserVotes;
	private TextView registeredUserVotes;
	
	private int numberOfGuestUserLikes;
	
	private Context ctx;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public GuestUserVotesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.ctx = context;
		init();
	}

	public GuestUserVotesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuestUserVotesView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.guest_user_votes, this);
		
		guestUserVotes = (TextView) findViewById(R.id.guestUserVotesTextView);
		registeredUserVotes = (TextView) findViewById(R.id.registeredUserVotes);
		
		registeredUserVotes.setText(R.string.registered_user_likes);
		
		getGuestUserLikes();
	}
	
	public void getGuestUserLikes() {
		FaceReviewCallback<GuestUserVotesResponse> callback = new FaceReviewCallback<GuestUserVotesResponse>(this.ctx, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}) {
			@Override
			public void requestCompleted(MashapeResponse<GuestUserVotesResponse> response) {
				GuestUserVotesView.this.numberOfGuestUserLikes = response.getBody().guestUserVotes;
				
				// Posting to a Handler on the main looper updates the TextView on the UI thread,
				// whichever thread delivers the response.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The count picks the string: 0 or below gives no_guest_user_likes, 1
						// gives one_guest_user_like, and 7 gives guest_user_likes formatted with
						// "7".
						if (GuestUserVotesView.this.numberOfGuestUserLikes > 0) {
							if (GuestUserVotesView.this.numberOfGuestUserLikes == 1) {
								GuestUserVotesView.this.guestUserVotes.setText(
										GuestUserVotesView.this.getResources().getString(R.string.one_guest_user_like));
							} else {
								GuestUserVotesView.this.guestUserVotes.setText(
										GuestUserVotesView.this.getResources().getString(R.string.guest_user_likes, 
												String.valueOf(GuestUserVotesView.this.numberOfGuestUserLikes)));
							}
						} else {
							GuestUserVotesView.this.guestUserVotes.setText(
									GuestUserVotesView.this.getResources().getString(R.string.no_guest_user_likes));
						}
					}
				});
			}
		};

		FaceReviewApplication app = (FaceReviewApplication) getContext().getApplicationContext();
		
		if(app.isRegisteredLoggedin()) {
			DataAccessObject dao = app.getDao();
			dao.getNumberOfVotesFromGuests(callback);
		} else {
			// Without a registered login no request is sent and the guest line stays empty.
			this.guestUserVotes.setText("");
		}
	}	
	
	public TextView getGuestUserVotes(){
		return this.guestUserVotes;
	}
	
	public TextView getRegisteredUserVotes(){
		return this.registeredUserVotes;
	}
}
