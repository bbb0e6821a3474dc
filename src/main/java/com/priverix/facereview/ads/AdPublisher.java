/*
 * Shows at most one ad per tick over a MainActivity. start schedules startInternal after 10
 * seconds on a single-thread scheduler, and startInternal sets the first-run delay by login state
 * and then repeats run every 20 minutes. Each run walks AdGroup in declaration order and displays
 * the first group that is eligible and past its timeout. displayAd moves the ad's network loading
 * off the main thread before launching AdDisplayActivity.
 */
package com.priverix.facereview.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.MainActivity;

import java.io.Serializable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdPublisher implements Runnable {

	public static final String AD_DATA = "ad_data";

	private static final String LOG_TAG = AdPublisher.class.getName();

	private static final int AD_PUBLISHING_INTERVAL = 20 * 60;

	/**
	 * 1200 / 20 = 60 seconds for registered users; guests get half, 30 seconds.
	 */
	private static final long AD_DELAY_FOR_REGISTERED = AD_PUBLISHING_INTERVAL / 20;
	private static final long AD_DELAY_FOR_GUEST = AD_DELAY_FOR_REGISTERED / 2;
	private static final long AD_PUBLISHER_START_DELAY = 10;

	private ScheduledExecutorService executor;
	private final MainActivity activity;

	private FaceReviewApplication faceReviewApp;

	public AdPublisher(MainActivity activity) {
		this.activity = activity;
	}

	public void start() {
		Log.d(LOG_TAG, "AdPublisher starting");
		// A non-null executor means start already ran; stop clears it so start can schedule again.
		if (executor != null) {
			// already running!
			Log.w(LOG_TAG, AdPublisher.class.getName() + " has already been started/scheduled to start!");
		} else {
			executor = Executors.newSingleThreadScheduledExecutor();

			executor.schedule(new Runnable() {
				@Override
				public void run() {
					startInternal();
				}
			}, AD_PUBLISHER_START_DELAY, TimeUnit.SECONDS);
		}
	}

	public void startInternal() {
		Log.d(LOG_TAG, "AdPublisher started");

		faceReviewApp = (FaceReviewApplication) activity.getApplication();

		// the start delay has already passed
		long startDelay;
		// The 10-second start delay is subtracted so the first run lands 60 s (registered) or 30 s
		// (guest) after start: for example, 10 + 50 = 60.
		if (faceReviewApp.isRegisteredLoggedin()) {
			startDelay = AD_DELAY_FOR_REGISTERED - AD_PUBLISHER_START_DELAY;
			Log.d(LOG_TAG, "Using registered ad timeout");
		} else {
			startDelay = AD_DELAY_FOR_GUEST - AD_PUBLISHER_START_DELAY;
			Log.d(LOG_TAG, "Using guest ad timeout");
		}
		executor.scheduleAtFixedRate(this, startDelay, AD_PUBLISHING_INTERVAL, TimeUnit.SECONDS);
	}

	public void startWithoutSheduler() {
		Log.d(LOG_TAG, "AdPublisher started");
		faceReviewApp = (FaceReviewApplication) activity.getApplication();
	}
	
	public void stop() {
		if (executor != null) {
			Log.d(LOG_TAG, "AdPublisher stopped");
			executor.shutdownNow();
			executor = null;
		}
	}

	@Override
	public void run() {
		AdGroup[] groups = AdGroup.values();
		for (AdGroup g : groups) {
			// The first matching group wins and the method returns, so one tick shows at most one
			// ad; saveShown records the ad before it is displayed.
			if (g.isEligible(faceReviewApp) && g.isTimeoutPassed(faceReviewApp)) {
				AdType ad = g.getSubtypeToShow(faceReviewApp);

				Log.d(LOG_TAG, "Displaying Ad " + ad.name() + " from the group " + g.name());

				ad.saveShown(faceReviewApp);

				displayAd(ad);
				return;
			}
		}
		Log.d(LOG_TAG, "No ads were presentable.");
	}

	private void displayAdWindow(AdType ad, Serializable sData) {

		Intent intent = new Intent(this.activity, AdDisplayActivity.class);
		intent.putExtra(AdDisplayActivity.DISPLAYED_AD_IDENTIFIER, ad);
		if (sData != null) {
			intent.putExtra(AD_DATA, sData);
		}

		// Started for a result with request code 10, so the result set by doAdAction or
		// returnWithIntent comes back to the activity.
		activity.startActivityForResult(intent, 10);
	}

	/** Loads the ad's data off the main thread, then shows the ad. */
	public void displayAd(final AdType ad) {
		// On the main thread the method re-enters itself on a new thread so ad.startNetwork does
		// not block the UI, while scheduler calls go straight to the else branch. faceReviewApp is
		// null until startInternal or startWithoutSheduler has run, hence the toast.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			if (faceReviewApp == null) {
				Toast.makeText(activity, "AdPublisher not running yet... it has a 10 second start delay.",
						Toast.LENGTH_LONG).show();
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						displayAd(ad);
					}
				}).start();
			}
		} else {
			Serializable sData = ad.startNetwork(faceReviewApp, this);
			displayAdWindow(ad, sData);
		}
	}

	/**
	 * Valid only after faceReviewApp has been set by startInternal or startWithoutSheduler.
	 */
	Context getContext() {
		return faceReviewApp.getApplicationContext();
	}

}
