/*
 * Shows a list that uses a plain FrameLayout as its empty view and decides for each refresh
 * broadcast whether to reload now or on the next start.
 */
package com.priverix.facereview.fragments.subfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VipListFragment extends EmptySensitiveImageListFragment {

	@Override
	public void onStart() {
		super.onStart();
        // A refresh that was put off while the fragment was hidden runs once here, and clearing
        // the flag stops it from running again on later starts.
        if (refreshNeeded) {
            refreshList();
            refreshNeeded = false;
        }
	}
	
	@Override
	protected void refreshRequested(Intent intent) {
		super.refreshRequested(intent);
		
		// Online-image and favorites actions never reload at once; they only mark the list so that
		// onStart reloads it.
		if ("com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES".equals(intent.getAction()))
			refreshNeeded = true;
		else if ("com.priverix.ACTION_REFRESH_FAVORITES".equals(intent.getAction()))
			refreshNeeded = true;
		else if ("com.priverix.ACTION_REFRESH_FAVORITES".equals(intent.getAction()) || "com.priverix.ACTION_REFRESH_FAVORITE_NOTE".equals(intent.getAction()) || "com.priverix.ACTION_REFRESH_BLOCKED_USERS".equals(intent.getAction())) {
			// For the note and blocked-users actions, a visible list reloads at once, while a
			// hidden one waits for onStart.
			if (isVisible() == false)
				refreshNeeded = true;
			else {
				refreshList();
				refreshNeeded = false;
			}
		}
	}
	
	@Override
	    protected ViewGroup createEmptyListView(Bundle savedInstanceState) {
	        // An empty FrameLayout with no children serves as the empty-list view.
	        return new FrameLayout(getActivity());
	    }
}
