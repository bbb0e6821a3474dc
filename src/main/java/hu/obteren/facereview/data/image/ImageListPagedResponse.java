/*
 * Adds a moreAvailable flag to the image list and merges later pages in place: appendList puts the
 * incoming images after the current ones and adopts that page's flag.
 */
package hu.obteren.facereview.data.image;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Base class of paged responses
 */
public class ImageListPagedResponse<T extends BaseImageMetaData> extends ImageListResponse<T> {
	public boolean moreAvailable;
	
	public ImageListPagedResponse(T[] images, boolean moreAvailable) {
		super(images);
		this.moreAvailable = moreAvailable;
	}
	
	public void appendList(ImageListPagedResponse<T> list) {
		
		// A failed page is rejected before any state changes, so images and moreAvailable stay as
		// they were.
		if (!list.success) {
			throw new IllegalArgumentException("Only successful responses can be merged!");
		}
		
		// ArrayUtils.addAll returns a new array with the current items first, e.g. 20 loaded plus
		// a 10-item page gives 30; if one side is null, the result is a copy of the other.
		images = ArrayUtils.addAll(images, list.images);
		// The most recently appended page decides whether more can be fetched.
		moreAvailable = list.moreAvailable;
		
	}
}
