/*
 * An image list with a blank FrameLayout as its empty view, reloaded on onStart once a refresh
 * intent has marked it stale.
 */
package com.priverix.facereview.fragments.subfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NewListFragment extends EmptySensitiveImageListFragment {
    
    @Override
    public void onStart() {
        super.onStart();
        if (refreshNeeded) {
            refreshList();
            refreshNeeded = false;
        }
    }
    
    /**
     * The first match wins, so online-images and favorites actions only set the flag for onStart.
     * Favorite-note and blocked-user actions reload at once when isVisible() is true and otherwise
     * set the flag.
     */
    @Override
    protected void refreshRequested(Intent intent) {
        super.refreshRequested(intent);
        if ("com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES".equals(intent.getAction())) {
            refreshNeeded = true;
        } else if ("com.priverix.ACTION_REFRESH_FAVORITES".equals(intent.getAction())) {
            refreshNeeded = true;
        } else if ("com.priverix.ACTION_REFRESH_FAVORITES".equals(intent.getAction())
                || "com.priverix.ACTION_REFRESH_FAVORITE_NOTE".equals(intent.getAction())
                || "com.priverix.ACTION_REFRESH_BLOCKED_USERS".equals(intent.getAction())) {
            if (isVisible()) {
                refreshList();
                refreshNeeded = false;
            } else {
                refreshNeeded = true;
            }
        }
    }

    @Override
    protected ViewGroup createEmptyListView(Bundle savedInstanceState) {
        return new FrameLayout(this.getActivity());
    }
}
