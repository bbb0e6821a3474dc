package hu.obteren.facereview.data.image;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hu.obteren.facereview.common.util.Sex;

/**
 * Metadata of a local image (only imageId is loaded, everything else is faked, use with care)
 */
public class LocalImageMetaData extends BaseNamedImageMetaData implements OwnImageHolder {

	/**
	 * Only imageId is real: userId 0, empty name and city, null country and MALE sex are
	 * placeholders. Read back from JSON by imageId alone.
	 */
	@JsonCreator
	public LocalImageMetaData(@JsonProperty("imageId") int imageId) {
		super(imageId, 0, "", null, "", Sex.MALE.name());
	}

	@Override
	public boolean isOnline() {
		return false;
	}

	@Override
	public int getPoints() {
		return 0;
	}

	@Override
	public boolean isPending() {
		return false;
	}
	
	
}
