/*
 * On cancel, calls init on the fragment's shared profile dialog, the same instance the next
 * profile button click reuses.
 */
package com.priverix.facereview.fragments.tabs;

import android.content.DialogInterface;

class ProfileCancelListener implements android.content.DialogInterface.OnClickListener
{
	final ProfileButtonClickListener clickListener;

	ProfileCancelListener(ProfileButtonClickListener buttonClickListener)
	{
		this.clickListener = buttonClickListener;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		clickListener.fragment.profileDialog.init();
	}

}
