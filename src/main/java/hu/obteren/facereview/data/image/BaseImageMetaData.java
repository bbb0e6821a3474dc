/*
 * Holds an image id and a sex string, both final and set only by the constructor; every metadata
 * class here extends it, either directly or through the named base class.
 */
package hu.obteren.facereview.data.image;

import java.io.Serializable;

/**
 * Base class for image metadata
 */
public class BaseImageMetaData implements Serializable {
	private static final long serialVersionUID = 1L;

	protected final int imageId;
	protected final String sex;

	public BaseImageMetaData(int imageId, String sex) {
		this.imageId = imageId;
		this.sex = sex;
	}

	public int getImageId() {
		return imageId;
	}

	public String getSex() {
		return sex;
	}
	

}
