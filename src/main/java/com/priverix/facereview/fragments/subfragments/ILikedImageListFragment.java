/*
 * An image list that marks itself stale on the I-like refresh action and reloads on the next
 * onStart; an empty list shows a blank FrameLayout.
 */
package com.priverix.facereview.fragments.subfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ILikedImageListFragment extends EmptySensitiveImageListFragment {

    @Override
    public void onStart() {
        super.onStart();
        if (refreshNeeded) {
            refreshList();
            refreshNeeded = false;
        }
    }

    @Override
    protected void refreshRequested(Intent intent) {
        super.refreshRequested(intent);
        // Only sets the flag and never reloads here, even while visible; the reload waits for
        // onStart.
        if ("com.priverix.ACTION_REFRESH_ILIKE_LIST".equals(intent.getAction())) {
            refreshNeeded = true;
        }
    }
    
    @Override
    protected ViewGroup createEmptyListView(Bundle savedInstanceState) {
        return new FrameLayout(this.getActivity());
    }

    
}
