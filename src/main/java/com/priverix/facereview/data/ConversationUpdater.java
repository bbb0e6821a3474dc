/*
 * Drives periodic message polling for one conversation view through a single-thread scheduled
 * executor. Calls must alternate between start and stop: start throws while an executor exists,
 * and stop shuts it down and clears the field so start works again.
 */
package com.priverix.facereview.data;

import android.app.Activity;

import com.priverix.facereview.view.ConversationView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class starts an executor that runs a conversation update every 5 seconds.
 * The new messages of the given conversation are requested on the UI thread.
 */
public class ConversationUpdater
{
	private ScheduledExecutorService executor;

	private ConversationView conversation;

	/**
	 * Main activity
	 */
	private Activity mainActivity;

	private boolean updating;

	public ConversationUpdater(Activity activity, ConversationView conversation)
	{
		this.conversation = conversation;
		this.mainActivity = activity;
	}

	public void start()
	{
		if (executor != null)
		{
			throw new IllegalStateException("The service is already started!");
		}

		executor = Executors.newSingleThreadScheduledExecutor();

		final Runnable publisher = new Runnable()
		{
			@Override
			public void run()
			{

				mainActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						conversation.downloadNewMessages();
					}
				});
			}
		};

		updating = true;

		// The first poll comes after an initial 5-second delay, not at once.
		executor.scheduleAtFixedRate(publisher, 5, 5, TimeUnit.SECONDS);

	}

	public void stop()
	{
		if (executor != null)
		{
			// Cancels future ticks, but a downloadNewMessages call already posted to the UI thread
			// still runs.
			executor.shutdownNow();
			executor = null;

			updating = false;
		}
	}

	public ConversationView getConversation()
	{
		return conversation;
	}

	public void setConversation(ConversationView conversation)
	{
		this.conversation = conversation;
	}

	public boolean isUpdating()
	{
		return updating;
	}

	public void setUpdating(boolean updating)
	{
		// Changes only the flag, not the executor, so isUpdating can then disagree with whether
		// polling runs.
		this.updating = updating;
	}

}
