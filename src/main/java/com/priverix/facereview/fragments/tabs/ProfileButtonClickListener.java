/*
 * Handles the profile button: it creates the fragment's UserProfileDialog on first click, attaches
 * fresh cancel and done listeners that reach the fragment through this object, and shows the
 * dialog with presentProfileDialog.
 */
package com.priverix.facereview.fragments.tabs;

import android.view.View;

import com.priverix.facereview.fragments.dialogs.UserProfileDialog;

class ProfileButtonClickListener implements android.view.View.OnClickListener
{
    final PersonalSettingsFragment fragment;
    
    ProfileButtonClickListener(PersonalSettingsFragment settingsFragment)
    {
      this.fragment = settingsFragment;
    }
    
    public void onClick(View view)
    {
    	if (fragment.profileDialog == null)
        {
        	fragment.profileDialog = UserProfileDialog.newInstance();
        }

    	// Both listeners are replaced on every click, each holding a reference back to this
    	// listener.
    	fragment.profileDialog.setCancelListener(new ProfileCancelListener(this));
    	fragment.profileDialog.setDoneListener(new ProfileDoneListener(this));
    	fragment.presentProfileDialog();
    	return;
    }
}
