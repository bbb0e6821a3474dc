/*
 * Adapts an image list response to a list view. It holds the whole response in one field, takes
 * its count and items from the images array, and saves and restores that response as a Parcelable
 * across instance-state changes.
 */
package com.priverix.facereview.fragments.subfragments.helpers;

import android.os.Parcelable;

import hu.obteren.facereview.data.image.BaseImageMetaData;
import hu.obteren.facereview.data.image.ImageListResponse;

/**
 * Image list adapter for simple images without details.
 */
public class SimpleImageListAdapter<T extends ImageListResponse<S>,
                                    S extends BaseImageMetaData>
        extends BaseImageListAdapter<S>
        implements BaseImageListFragment.SaveableListAdapter {

    /**
     * When null, the adapter is empty; getItem and getItemId assume it is non-null and the
     * position is in range.
     */
    protected T imageList;

    /**
     * Image list adapter for simple images without details.
     *
     * @param cellProvider Provides cell instances and can update the data in the cells.
     */
    public SimpleImageListAdapter(ImageListCellProvider<S> cellProvider) {
        super(cellProvider);
    }

    public void clear() {
        imageList = null;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageList == null ? 0 : imageList.images.length;
    }

    @Override
    public S getItem(int position) {
        // Reads the array directly, so an out-of-range position throws.
        return imageList.images[position];
    }

    @Override
    public long getItemId(int position) {
        return imageList.images[position].getImageId();
    }

    public T getImageList() {
        return imageList;
    }

    /**
     * Replaces the whole list rather than appending, then redraws.
     */
    public void setImageList(T imageList) {
        this.imageList = imageList;
        this.notifyDataSetChanged();
    }

    @Override
    public Parcelable getSaveableData() {
        return this.imageList == null ? null : this.imageList;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void restoreData(Parcelable data) {
        // The list is restored without notifying observers.
        this.imageList = (T)data;
    }
}
