package hu.obteren.facereview.data.image;

import android.os.Parcelable;

import com.priverix.facereview.data.Utils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LocalImageList extends ImageListResponse<LocalImageMetaData> {
	
	/**
	 * Each item parcels as JSON and reads back through LocalImageMetaData's imageId creator.
	 */
	public static final Parcelable.Creator<LocalImageList> CREATOR = Utils.getJsonParcelableCreator(LocalImageList.class);
	
	@JsonCreator
	public LocalImageList(@JsonProperty("metaDataList") LocalImageMetaData[] images) {
		super(images);
	}
}
