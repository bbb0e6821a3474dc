package hu.obteren.facereview.data.image;

import com.priverix.facereview.data.Country;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Metadata which contains the points of the user
 */
public class ImageMetaDataPoints extends BaseNamedImageMetaData {
	private static final long serialVersionUID = 1L;

	/**
	 * Set once from the constructor; read through {@link #getPoints()}.
	 */
	private final int points;
	
	public ImageMetaDataPoints(@JsonProperty("imageId") int imageId,
			@JsonProperty("userId") int userId,
			@JsonProperty("username") String username,
			@JsonProperty("country") Country country,
			@JsonProperty("city") String city,
			@JsonProperty("sex") String sex,
			@JsonProperty("points") int points) {
		super(imageId, userId, username, country, city, sex);
		this.points = points;
	}

	public int getPoints() {
		return points;
	}

}
