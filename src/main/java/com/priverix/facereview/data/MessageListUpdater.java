/*
 * Periodically asks a MessagesListFragment to re-sort its message list while the updater runs.
 * start() creates a single-thread scheduler whose task hops to the activity's UI thread; stop()
 * shuts it down and clears it so start() can be called again.
 */
package com.priverix.facereview.data;

import android.app.Activity;

import com.priverix.facereview.fragments.tabs.MessagesListFragment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MessageListUpdater {

	private Activity mainActivity;
	private ScheduledExecutorService executor;
	private MessagesListFragment messageListFragment;
	private boolean updating;

	// ----------------Constructors--------------------------
	public MessageListUpdater(Activity mainActivity, MessagesListFragment messageListFragment) {
		super();
		this.messageListFragment = messageListFragment;
		this.mainActivity = mainActivity;
	}

	// ----------------Public methods-------------------
	public void start() {
		// Calling start twice without stop in between throws; stop nulls executor, which allows a
		// restart.
		if (executor != null) {
			throw new IllegalStateException("The service is already started!");
		}
		executor = Executors.newSingleThreadScheduledExecutor();
		Runnable t = new Runnable() {

			@Override
			public void run() {
				// The scheduler thread is not the UI thread, so the fragment is only touched
				// through runOnUiThread.
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						messageListFragment.sortMessageList();
					}
				});
			}
		};
		updating = true;
		// First sort after 5 seconds, then every 15 seconds counted from each run's start.
		executor.scheduleAtFixedRate(t, 5, 15, TimeUnit.SECONDS);
	}

	public void stop() {
		if (executor != null) {
			// shutdownNow interrupts a running task and drops pending ones; stop on an updater
			// that is not started does nothing.
			executor.shutdownNow();
			executor = null;
			updating = false;
		}
	}

	// ----------------Getters & setters-------------------
	public boolean isUpdating() {
		return updating;
	}

	/**
	 * Changes only the flag; it neither starts nor stops the scheduler.
	 */
	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

}
