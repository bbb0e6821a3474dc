package com.priverix.facereview.fragments.subfragments.helpers;

import hu.obteren.facereview.data.image.BaseImageMetaData;
import hu.obteren.facereview.data.image.ImageListPagedResponse;

/**
 * Image list adapter for paged image lists.
 */
public class PagedImageListAdapter<T extends ImageListPagedResponse<S>, S extends BaseImageMetaData>
        extends SimpleImageListAdapter<T, S> {

    /**
     * Image list adapter for paged image lists.
     *
     * @param cellProvider Provides cell instances and can update the data in the cells.
     */
    public PagedImageListAdapter(ImageListCellProvider<S> cellProvider) {
        super(cellProvider);
    }

    /**
     * @return Whether more pages are available from the server.
     */
    public boolean isMoreAvailable() {
        // Before the first page loads, more is assumed to be available so loading starts.
        return imageList == null || imageList.moreAvailable;
    }

    public boolean isLoadingRow(int position) {
        // Positions past the loaded images, or any position before the first load, are the loading
        // row.
        return imageList == null || position >= imageList.images.length;
    }

}
