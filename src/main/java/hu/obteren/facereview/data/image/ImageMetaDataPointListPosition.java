/*
 * Points metadata for a ranked list that adds the entry's final list position. The JSON supplies
 * no sex, so the constructor fills one in and every entry reports the same value from getSex.
 */
package hu.obteren.facereview.data.image;

import com.priverix.facereview.data.Country;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hu.obteren.facereview.common.util.Sex;

public class ImageMetaDataPointListPosition extends ImageMetaDataPoints {
	
	public final int listPosition;
	
	@JsonCreator
	public ImageMetaDataPointListPosition(@JsonProperty("imageId") int imageId,
			@JsonProperty("userId") int userId,
			@JsonProperty("username") String username,
			@JsonProperty("country") Country country,
			@JsonProperty("city") String city,
			@JsonProperty("points") int points,
			@JsonProperty("contestPoints") int contestPoints,
			@JsonProperty("listPosition") int listPosition) {
		// Sex.MALE.name() is passed for every entry, whatever the user's actual sex.
		super(imageId, userId, username, country, city, Sex.MALE.name(), points);
		this.listPosition = listPosition;
	}
	
}
