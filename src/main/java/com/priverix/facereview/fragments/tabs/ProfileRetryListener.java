/*
 * Retry handler given to ProfileUpdateCallback; it reopens the fragment's existing profile dialog
 * through the chain of done listener, button listener and fragment.
 */
package com.priverix.facereview.fragments.tabs;

import android.content.DialogInterface;

class ProfileRetryListener implements android.content.DialogInterface.OnClickListener
{

	private final ProfileDoneListener doneListener;

	ProfileRetryListener(ProfileDoneListener doneListener) {
		this.doneListener = doneListener;
	}
	public void onClick(DialogInterface dialog, int which)
    {
		doneListener.clickListener.fragment.presentProfileDialog();
    }

}
