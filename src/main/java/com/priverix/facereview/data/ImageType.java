/*
 * Image sizes, each with a numeric id and the CDN directory that also prefixes cache keys; getById
 * returns null for an unknown id.
 */
package com.priverix.facereview.data;

public enum ImageType {
	Normal(0, "image"), Thumb(1, "thumb");

	private final int typeId;
	private final String cdnDir;

	public int getTypeId() {
		return typeId;
	}

	public String getCdnDir() {
		return cdnDir;
	}

	ImageType(int typeId, String cdnDir) {
		this.typeId = typeId;
		this.cdnDir = cdnDir;
	}
	
	public static ImageType getById(int id){
		ImageType result = null;
		for (ImageType t : ImageType.values()) {
			if (t.getTypeId() == id) {
				result = t;
				break;
			}
		}
		return result;
	}
}
