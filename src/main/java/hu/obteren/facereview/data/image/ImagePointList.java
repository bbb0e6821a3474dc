/*
 * Paged list of points metadata with a static CREATOR for unparcelling. The favorites and search
 * lists extend it, so their items are typed as ImageMetaDataPoints and their pages merge through
 * appendList.
 */
package hu.obteren.facereview.data.image;

import android.os.Parcelable;

import com.priverix.facereview.data.Utils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * List that contains  ImageMetaData items with points
 */
public class ImagePointList extends ImageListPagedResponse<ImageMetaDataPoints> {
	
	/**
	 * Subclasses declare their own CREATOR, which hides this one for their types.
	 */
	public static final Parcelable.Creator<ImagePointList> CREATOR = Utils.getJsonParcelableCreator(ImagePointList.class);
	
	@JsonCreator
	public ImagePointList(@JsonProperty("metaDataList") ImageMetaDataPoints[] images, @JsonProperty("moreAvailable") boolean moreAvailable) {
		super(images, moreAvailable);
	}
}
