/*
 * Replacement for CommonsWare's EndlessAdapter (cwac-endless, not served by the registries), written from the
 * app's calls: wraps a list adapter and adds a pending row at its end; when that row is shown, cacheInBackground
 * runs off the main thread and appendCachedData on it, until cacheInBackground answers that no more is to come.
 */
package com.commonsware.cwac.endless;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Positions below the wrapped adapter's count go straight to it; the one extra row is disabled,
 * gets the next free view type, and showing it starts at most one background load, whose answer
 * (false when it throws, which is logged) decides whether the row stays. stopAppending cancels the
 * running load and removes the row.
 */
public abstract class EndlessAdapter extends BaseAdapter {
    private final Context context;
    private final ListAdapter wrapped;
    private final int pendingResource;
    private volatile boolean keepOnAppending = true;
    private AsyncTask<Void, Void, Boolean> task;

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        this.context = context;
        this.wrapped = wrapped;
        this.pendingResource = pendingResource;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    protected abstract boolean cacheInBackground() throws Exception;

    protected abstract void appendCachedData();

    protected ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    public void stopAppending() {
        keepOnAppending = false;
        if (task != null) task.cancel(false);
        task = null;
    }

    public void restartAppending() {
        keepOnAppending = true;
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < wrapped.getCount() ? wrapped.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < wrapped.getCount() ? wrapped.getItemViewType(position) : wrapped.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < wrapped.getCount() && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < wrapped.getCount()) return wrapped.getView(position, convertView, parent);
        if (task == null && keepOnAppending) {
            task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        return cacheInBackground();
                    } catch (Exception e) {
                        Log.e("EndlessAdapter", "Loading more failed", e);
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean more) {
                    if (task != this) return;
                    task = null;
                    keepOnAppending = more;
                    appendCachedData();
                    notifyDataSetChanged();
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(pendingResource, parent, false);
    }
}
