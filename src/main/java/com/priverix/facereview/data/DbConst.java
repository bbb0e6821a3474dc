/*
 * Names of the offline image table and its image id and image data columns.
 */
package com.priverix.facereview.data;

public class DbConst {
	
	public static final String OFFLINEIMAGE_TABLE = "offlineimage";
	
	public static final String IMAGE_ID_COLUMN = "imageId";
	public static final String IMAGE_DATA_COLUMN = "image";

}
