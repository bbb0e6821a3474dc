/*
 * A list fragment that inflates a layout with a swipe-refresh container, a ViewSwitcher and an
 * optional accessory view. It gets its adapter from createAdapter and restores the adapter's saved
 * data. It listens on local broadcasts for refresh actions and hands each one to refreshRequested,
 * which subclasses implement. The receiver is registered in onCreate and unregistered in
 * onDestroy. The adapter's Parcelable is saved to and read back from the instance state under
 * LIST_STATE_KEY. Pull-to-refresh is enabled only while the list is scrolled to the top.
 */
package com.priverix.facereview.fragments.subfragments.helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockListFragment;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;

/**
 * Implements the list fragment for image data.
 */
public abstract class BaseImageListFragment extends SherlockListFragment {
    /**
     * Adapters used here must export their contents as a Parcelable and accept it back, so the
     * list survives recreation.
     */
    public static interface SaveableListAdapter extends ListAdapter {
    	Parcelable getSaveableData();
    	void restoreData(Parcelable parcel);
    }
	
    /**
     * A single receiver instance is used for every action filter, so one unregister call in
     * onDestroy removes all of them.
     */
    private BroadcastReceiver broadcastReceiver;
	protected static final String LIST_STATE_KEY = "LIST_STATE_KEY";
    
    protected ListView listView = null;
    /**
     * Subclasses set this to put off a reload until the fragment is shown again.
     */
    protected boolean refreshNeeded;
    public FaceReviewApplication app;
    protected ViewSwitcher listSwitcher;
    protected SwipeRefreshLayout refreshLayout;
	protected LinearLayout innerLayout;
	protected MainActivity mainActivity;
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the host activity must be a MainActivity, or attaching throws
		// ClassCastException.
		mainActivity = (MainActivity)activity;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (FaceReviewApplication) getActivity().getApplicationContext();
        // createAdapter runs in onCreate, before onCreateView, so an implementation cannot use
        // refreshLayout or other views at this point.
        SaveableListAdapter adapter = createAdapter();
    	setListAdapter(adapter);
    	
        if (savedInstanceState != null) {
        	Parcelable savedList = savedInstanceState.getParcelable(LIST_STATE_KEY);
    		
        	// Saved data is restored only when a Parcelable was stored, since onSaveInstanceState
        	// skips a null one.
        	if (savedList != null)
        		adapter.restoreData(savedList);
        }
        
        broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshRequested(intent);
			}
		};
        
        // Each registration adds another filter to the same receiver, so all eleven actions end up
        // in refreshRequested.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.facereview.ACTION_REFRESH_LOCAL_IMAGES"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.facereview.ACTION_REFRESH_FILTERED_IMAGES"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.facereview.ACTION_REFRESH_MESSAGES")); 
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.ACTION_REFRESH_FAVORITED_ME"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.ACTION_REFRESH_LIKED_ME"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.ACTION_REFRESH_BLOCKED_USERS"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.ACTION_REFRESH_FAVORITES"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.ACTION_REFRESH_FAVORITE_NOTE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.ACTION_REFRESH_ILIKE_LIST"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.ACTION_REFRESH_MUTUAL_ILIKES"));
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		listView = getListView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The cast requires that the list adapter is still the SaveableListAdapter set in
		// onCreate.
		Parcelable data =  ((SaveableListAdapter)getListAdapter()).getSaveableData();
		
		if (data != null)
			outState.putParcelable(LIST_STATE_KEY, data);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// The listener is set here rather than in onCreateView so that getListView returns the
    	// list that has already been created.
    	getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			        // Pull-to-refresh is only allowed while the list is scrolled to the very top
			        int topRowVerticalPosition =
			                (getListView() == null || getListView().getChildCount() == 0) ?
			                        0 : getListView().getChildAt(0).getTop();
			        // For example, a first row whose top is -12 means the list is scrolled down,
			        // so refreshing is disabled. An empty list gives 0, so refreshing stays
			        // enabled.
			        refreshLayout.setEnabled(topRowVerticalPosition >= 0);
			}
		});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mainLayout = (FrameLayout) inflater.inflate(R.layout.fragment_list, container, false);

        innerLayout = (LinearLayout)mainLayout.findViewById(R.id.listLinearLayout);
        listSwitcher = (ViewSwitcher)mainLayout.findViewById(R.id.listSwitcher);
        // The layout must contain this view, because setLoading, the scroll listener and
        // subclasses call it without checking for null.
        refreshLayout = (SwipeRefreshLayout)mainLayout.findViewById(R.id.swipeRefreshsLayout);
        
        View accessoryView = onCreateAccessoryView(inflater, container, savedInstanceState);
        
        // Inserting at index 0 puts the accessory view above the list inside the inner layout.
        if (accessoryView != null)
          innerLayout.addView(accessoryView, 0);
        
        return (mainLayout);
    }
    
    public void setLoading(boolean isLoading) {
    	refreshLayout.setRefreshing(isLoading);
    }
    
    protected View onCreateAccessoryView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// By default there is no accessory view.
    	return null;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// LocalBroadcastManager drops every filter registered for this receiver in one call.
    	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }
    
    /**
     * @return Returns the SaveableListAdapter instance
     */
    protected abstract SaveableListAdapter createAdapter();
    
    /**
     * This function is executed when a broadcast is sent to update the list
     * 
     * @param intent Broadcast intent which gives event details
     */
    protected abstract void refreshRequested(Intent intent);
}
