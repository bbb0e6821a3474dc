/*
 * Shows one image for rating in a LikeView, chosen by a user id and image id in the intent, and
 * lets the user step through that user's other images. onCreate checks the ids, then requests the
 * user's image list through the login aspect. The callback finds the wanted image, clears the
 * loading flag and dismisses the spinner. onResume shows the spinner while loading is true and
 * onStop dismisses it. nextImage and prevImage move a wrapping index through the loaded list.
 */
package com.priverix.facereview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.data.Utils;
import com.priverix.facereview.fragments.LikeViewDataSource;
import com.priverix.facereview.view.LikeView;
import com.google.analytics.tracking.android.EasyTracker;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.image.ImageDetailsList;

import org.aspectj.runtime.internal.Conversions;

public class SingleImageRateActivity extends SherlockFragmentActivity implements LikeViewDataSource {

	/**
	 * Intent extra keys; both are read with a default of 0, which onCreate treats as missing.
	 */
	static final String EXTRA_USERID = "EXTRA_USERID";
	static final String EXTRA_IMAGEID = "EXTRA_IMAGEID";

	/**
	 * Position of the shown image in loadedList, or -1 when the response did not contain imageId.
	 */
	int selectedIndex;
	/**
	 * Stays null until the request completes, so navigation before then does nothing.
	 */
	ImageDetailsList loadedList = null;
	int userId;
	int imageId;

	private LikeView rateView;

	/**
	 * True from creation until the response arrives; onResume uses it to decide whether to show
	 * the spinner.
	 */
	boolean loading = true;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_image_rate);
		
		// Show the Up button in the action bar.
		setupActionBar();

		userId = getIntent().getIntExtra(EXTRA_USERID, 0);
		imageId = getIntent().getIntExtra(EXTRA_IMAGEID, 0);
		
		// A zero id means the extra was absent (getIntExtra's default), so the activity reports an
		// invalid link and closes before any view or request is set up.
		if (imageId == 0 || userId == 0) {
			Toast.makeText(getApplication(), R.string.invalid_deep_link, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		rateView = (LikeView) findViewById(R.id.ratedView);
		rateView.setDataSource(this);
		FaceReviewApplication frApp = (FaceReviewApplication) getApplication();
		DataAccessObject dao = frApp.getDao();
		
		FaceReviewCallback<ImageDetailsList> callback = new FaceReviewCallback<ImageDetailsList>(getActivity(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}) {
			@Override
			public void requestCompleted(final MashapeResponse<ImageDetailsList> response) {
				// The list, index and view are updated inside runOnUiThread, which keeps them on
				// the UI thread together with nextImage and prevImage.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadedList = response.getBody();
						// Reset to -1 before the search; it stays -1 when no entry's id equals
						// imageId, which brings up the error dialog below.
						selectedIndex = -1;
						for (int i = 0; i < loadedList.images.length; i++) {
							if (imageId == loadedList.images[i].getImageId()) {
								selectedIndex = i;
								rateView.setImage(loadedList.images[i]);
								break;
							}
						}
						SingleImageRateActivity.this.loading = false;
						dismissLoading();
						
						// The dialog's only button finishes the activity, since there is no image
						// to rate.
						if (selectedIndex == -1) {
							new AlertDialog.Builder(SingleImageRateActivity.this)
							.setTitle(R.string.error)
							.setMessage(R.string.cannot_find_image)
							.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).create().show();
						}
					}
				});
				
			}
		};
		// The request runs through the login aspect, which may log in before calling the closure.
		LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback, new SingleImageRateActivity$AjcClosure1(new Object[]{this, dao, Conversions.intObject(userId), callback}));	
	}
	
	/**
	 * Body of the request that the closure runs: it asks the DAO for userId's images and returns
	 * the Thread that dao.imageUserimages gives back.
	 */
	final static Thread requestUserImages(SingleImageRateActivity inst, DataAccessObject dao, int userId, MashapeCallback<ImageDetailsList> callback) {
		return dao.imageUserimages(userId, callback);		
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	private void showLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check keeps repeated onResume calls from stacking dialogs;
				// dismissLoading resets the field to null so a later call can show it again.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(SingleImageRateActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					progressDialog.setMessage(getResources().getString(R.string.loadingImages));
					progressDialog.show();
				}
			}
		});
	}
	
	private void dismissLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (loading) {
			showLoading();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only the dialog is dismissed here; loading is left unchanged, so if the response is
		// still pending, onResume shows the spinner again.
		dismissLoading();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Set up the action bar.
	 */
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void nextImage() {
		if (loadedList != null) {
			// The modulo wraps past the end: with 3 images, index 2 moves to 0, and an index of -1
			// also moves to 0.
			selectedIndex = (selectedIndex + 1) % loadedList.images.length;
			rateView.setImage(loadedList.images[selectedIndex]);
		}
	}

	@Override
	public void prevImage() {
		if (loadedList != null) {
			// Wraps backwards: from index 0 with 3 images, the index becomes 2.
			if (selectedIndex == 0) {
				selectedIndex = loadedList.images.length - 1;
			} else {
				selectedIndex--;
			}
			rateView.setImage(loadedList.images[selectedIndex]);
		}
	}

	@Override
	public void showMenu() {
		rateView.showOrHideMenu();
	}

	@Override
	public FragmentActivity getActivity() {
		return this;
	}

}
