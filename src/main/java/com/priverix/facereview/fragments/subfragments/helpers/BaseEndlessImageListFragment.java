/*
 * Pages through image lists with an EndlessAdapter that wraps a PagedImageListAdapter. In the
 * background it asks queryImageList for one page after another while more are available, then
 * appends each response to the wrapped list. The swipe-refresh spinner turns on when a fetch
 * starts and off when the result is appended. Pull-to-refresh, refreshList and the online-images
 * broadcast all go through reset, which clears the list and starts again at page 0. The next page
 * number is kept in the instance state.
 */
package com.priverix.facereview.fragments.subfragments.helpers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.priverix.facereview.R;

import hu.obteren.facereview.data.image.BaseImageMetaData;
import hu.obteren.facereview.data.image.ImageListPagedResponse;

/**
 * List of images which loads further pages as the end of the list is reached
 */
public abstract class BaseEndlessImageListFragment<T extends ImageListPagedResponse<S>, S extends BaseImageMetaData> extends BaseImageListFragment implements ImageListCellProvider<S> {
	private final static String LIST_LAST_LOADED_PAGE_KEY = "LIST_LAST_LOADED_PAGE";
	
    protected class EndlessImageListAdapter extends EndlessAdapter implements SaveableListAdapter {
    	/**
    	 * Index of the next page to request; it advances after every fetch attempt.
    	 */
    	int page = 0;
    	/**
    	 * Carries the response from cacheInBackground to appendCachedData, which adds it to the
    	 * list.
    	 */
    	T lastFetch = null;
    	
		public EndlessImageListAdapter(PagedImageListAdapter<T, S> wrapped) {
			super(getActivity(), wrapped, R.layout.list_item_loading);
		}
		
        protected void reset() {
            // Appending stops first, so the list can be cleared and restarted cleanly from page 0
            // with nothing loaded.
            stopAppending();
            page = 0;
            lastFetch = null;
            getWrappedAdapter().setImageList(null);
            restartAppending();
            notifyDataSetChanged();
        }
        
        @Override
        protected PagedImageListAdapter<T, S> getWrappedAdapter() {
            return (PagedImageListAdapter<T, S>) super.getWrappedAdapter();
        }
        
        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return (0);
        }
        
        @Override
        protected void appendCachedData() {
        	// A null fetch adds nothing to the list.
        	if (lastFetch != null) {
	            if (getWrappedAdapter().getImageList() == null)
	                getWrappedAdapter().setImageList(lastFetch);
	            else
	                getWrappedAdapter().getImageList().appendList(lastFetch);
        	}
        	// A null fetch ends the loading too, so the spinner stops either way.
        	refreshLayout.setRefreshing(false);
        }
        
        @Override
        protected boolean cacheInBackground() throws Exception {
        	boolean more = false;
        		
        	// When no more pages are available, nothing is fetched and false is returned, which
        	// ends appending.
        	if (getWrappedAdapter().isMoreAvailable()) {
        		// Views are touched on the main thread only.
        		refreshLayout.post(new Runnable() {
        			@Override
        			public void run() {
        				refreshLayout.setRefreshing(true);
        			}
        		});
        		// This runs off the main thread, so queryImageList may block.
        		lastFetch = queryImageList(page);
                
        		page++;
                // Returning true asks the adapter for another page. A null response or one with
                // moreAvailable false ends the paging.
                if (lastFetch != null && lastFetch.moreAvailable)
                	more = true;
           	}
            
            return (more);
        }
        
        @Override
        public Parcelable getSaveableData() {
        	return getWrappedAdapter().getImageList();
        }
        
        @Override
        public void restoreData(Parcelable data) {
        	// The Parcelable is cast back to T without a check, so it must be the list that
        	// getSaveableData returned.
        	getWrappedAdapter().setImageList((T) data);
        }
	}
	
    protected BaseEndlessImageListFragment<T, S>.EndlessImageListAdapter endlessAdapter;
    private PagedImageListAdapter<T, S> adapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        // endlessAdapter already exists here only because super.onCreate calls createAdapter;
        // reading the page before that call would fail.
        if (savedInstanceState != null)
    		endlessAdapter.page = savedInstanceState.getInt(LIST_LAST_LOADED_PAGE_KEY, 0);
    }
    
    @Override
	public void onStart() {
		super.onStart();
		
       refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				endlessAdapter.reset();
			}
        });
	}
    
    /**
     * Refreshes the list
     */
	protected void refreshList() {
        endlessAdapter.reset();
	}
    
	/**
	 * @return Returns the endless adapter wrapping the paged image list adapter
	 */
    protected SaveableListAdapter createAdapter() {
    	// This fragment is passed in as the cell provider, so its createNewCell and updateCellData
    	// render each row.
    	adapter = new PagedImageListAdapter<T, S>(this);
        endlessAdapter = new EndlessImageListAdapter(adapter);

        return endlessAdapter;
     }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter = null;
		endlessAdapter = null;
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
        // Page 0 is not saved, because onCreate falls back to 0 when the key is missing.
        if (endlessAdapter.page != 0)
            outState.putInt(LIST_LAST_LOADED_PAGE_KEY, endlessAdapter.page);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	Log.i("CLICK", "Clicked on position: " + position);
    }
    
    public S getListObject(int position) {
    	// Reads from the wrapped adapter, so a position counts only loaded images and never the
    	// loading row.
    	return adapter.getItem(position);
    }
    
    @Override
    protected void refreshRequested(Intent intent) {
    	// Only the online-images action is handled here: a visible list reloads at once, and a
    	// hidden one just gets refreshNeeded set.
    	if ("com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES".equals(intent.getAction())) {
    		if (isVisible() == false)
    			refreshNeeded = true;
    		else {
                refreshList();
                refreshNeeded = false;
    		}
    	}
    }

	/**
	 * Called on a background thread with a 0-based page; returning null counts as having no more
	 * data.
	 */
	protected abstract T queryImageList(int page);
}
