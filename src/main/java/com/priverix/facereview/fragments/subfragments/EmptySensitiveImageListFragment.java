/*
 * Adds login-aware empty-list handling to point-based image lists. onActivityCreated builds two
 * empty views, one from the subclass's createEmptyListView for logged-in users and one that
 * prompts for login, and prepareEmptyViews attaches whichever matches the current login state as
 * the list's empty view. A local broadcast receiver is registered in onStart for four app actions
 * and removed in onStop; it forwards each intent to refreshRequested, which subclasses extend to
 * reload their lists.
 */
package com.priverix.facereview.fragments.subfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.fragments.subfragments.helpers.ImagePointListFragment;
import com.priverix.facereview.view.AutoScaleTextView;

public abstract class EmptySensitiveImageListFragment extends ImagePointListFragment {

    protected ViewGroup emptyViewLoggedIn;
    protected ViewGroup emptyViewNotLoggedIn;
    private BroadcastReceiver broadcastReceiver;
    protected boolean favStatus;
    protected Integer favUserId;
    protected boolean blockStatus;
    protected Integer blockUserId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance so the same receiver object is registered in onStart
        // and unregistered in onStop.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshRequested(intent);
            }
        };
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Runs first so the empty view reflects a login change made while the fragment was
        // stopped; both views exist by now because onActivityCreated runs before onStart.
        prepareEmptyViews();
        // Each call adds one action filter to the same receiver; the single unregister in onStop
        // removes all four.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("com.priverix.ACTION_LOGIN_LOGOUT"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("com.priverix.ACTION_REFRESH_FAVORITES"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("com.priverix.ACTION_REFRESH_FAVORITE_NOTE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("com.priverix.ACTION_REFRESH_BLOCKED_USERS"));
    }
    
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }
    
    public void prepareEmptyViews() {
        // detach previously attached empty list views
        if (emptyViewLoggedIn != null) {
            if (emptyViewLoggedIn.getParent() != null) {
                innerLayout.removeView(emptyViewLoggedIn);
            }
        }
        if (emptyViewNotLoggedIn != null) {
            if (emptyViewNotLoggedIn.getParent() != null) {
                innerLayout.removeView(emptyViewNotLoggedIn);
            }
        }
        // if user is logged in show logged in view otherwise show not logged in view
        if (app.isRegisteredLoggedin() == true) {
            getListView().setEmptyView(emptyViewLoggedIn);
            innerLayout.addView(emptyViewLoggedIn, 0);
        } else {
            getListView().setEmptyView(emptyViewNotLoggedIn);
            innerLayout.addView(emptyViewNotLoggedIn, 0);
        }
    }
    
    /**
     * Subclasses may override this to change where the login link leads.
     */
    protected void createNotLoggedInEmptyView(Bundle savedInstanceState) {
        emptyViewNotLoggedIn = (ViewGroup) getLayoutInflater(savedInstanceState).inflate(
                R.layout.empty_list_not_logged_in_view, innerLayout, false);
        emptyViewNotLoggedIn.setVisibility(View.GONE);
        AutoScaleTextView navigateToSettings = (AutoScaleTextView) emptyViewNotLoggedIn
                .findViewById(R.id.emptyListNotLoggedInNavigateToSettings);
        navigateToSettings.setText(R.string.go_to_settings_to_login);
        // Tapping the link asks MainActivity to jump to page 5 with the "personal" key.
        navigateToSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).jumpToPage(5, "personal");
            }
        });
    }
    
    private void createLoggedInEmptyView(Bundle savedInstanceState) {
        // The logged-in empty view's content is supplied by the subclass.
        emptyViewLoggedIn = createEmptyListView(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both empty views must exist before onStart calls prepareEmptyViews, which adds one of
        // them to innerLayout.
        createLoggedInEmptyView(savedInstanceState);
        createNotLoggedInEmptyView(savedInstanceState);
    }
    
    @Override
    protected void refreshRequested(Intent intent) {
        super.refreshRequested(intent);
        if ("com.priverix.ACTION_LOGIN_LOGOUT".equals(intent.getAction())) {
            // Empty views are rebuilt here only when isInLayout() reports true; the next onStart
            // calls prepareEmptyViews again in any case.
            if (isInLayout()) {
                prepareEmptyViews();
            }
        }
    }
    
    /**
     * Builds the view shown when the user is logged in and the list is empty; it is called once
     * from onActivityCreated and should be returned detached, because prepareEmptyViews adds it.
     */
    protected abstract ViewGroup createEmptyListView(Bundle savedInstanceState);
}
