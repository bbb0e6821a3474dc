/*
 * Full-screen activity that renders one ad: the AdType in the intent picks the layout and fills it
 * with optional ad data. doAdAction and returnWithIntent end it with RESULT_OK and an intent for
 * the caller. Across configuration changes the old instance is handed to the new one, so earlier
 * ad data survives.
 */
package com.priverix.facereview.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.priverix.facereview.FaceReviewApplication;

import java.io.Serializable;

public class AdDisplayActivity extends Activity {
	private static final String LOG_TAG = AdDisplayActivity.class.getName();

	public static final String DISPLAYED_AD_IDENTIFIER = "displayed_ad_in_activity";

	private AdType ad;
	private FaceReviewApplication app;
	private Serializable adData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onRetainNonConfigurationInstance returns the previous activity itself, so its adData is
		// carried over; data in the intent, read below, replaces it when present.
		Object lastInstance = getLastNonConfigurationInstance();
		if (lastInstance != null) {
			adData = ((AdDisplayActivity) lastInstance).adData;
		}

		this.app = (FaceReviewApplication) getApplication();

		Intent intent = getIntent();
		Serializable adSerializable = intent.getSerializableExtra(DISPLAYED_AD_IDENTIFIER);
		// A missing or wrongly typed extra is a hard failure, because the layout cannot be chosen
		// without an AdType.
		if (adSerializable == null || !(adSerializable instanceof AdType)) {
			throw new IllegalStateException("Did not receive an Ad identifier to display");
		}

		ad = (AdType) adSerializable;

		Serializable adIntentSerializable = intent.getSerializableExtra(AdPublisher.AD_DATA);
		if (adIntentSerializable != null) {
			adData = adIntentSerializable;
		}

		Log.d(LOG_TAG, "Displaying Ad " + ad.name());

        // Window features must be requested before setContentView, so this comes ahead of the
        // layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        

		int layoutRes = ad.getLayout();

		setContentView(layoutRes);

		ad.setUpViewWithData(this, adData);
	}

	public void doAdAction(View sender) {
		Log.d(LOG_TAG, "Doing ad Action");
		// The ad type builds the result intent from the tapped view, and the activity then closes.
		setResult(RESULT_OK, ad.getAdActionIntent(sender));
		finish();
	}

	/**
	 * Finishes the activity with the given intent as its result.
	 * 
	 * @param intent
	 *            the result intent
	 */
	public void returnWithIntent(Intent intent) {
		Log.d(LOG_TAG, "Doing ad Action (via received Intent)");
		setResult(RESULT_OK, intent);
		finish();
	}

	public View getRootView() {
		return getWindow().getDecorView().getRootView();
	}

	public FaceReviewApplication getApp() {
		return app;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return this;
	}

}
