/*
 * Adds user id, username, country and city to the image id and sex from the base class, all final
 * and set once by a single constructor. The message, points, details and local metadata classes
 * extend it and read these protected fields directly instead of through the getters.
 */
package hu.obteren.facereview.data.image;

import com.priverix.facereview.data.Country;

/**
 * Base class for named image metadata
 */
public abstract class BaseNamedImageMetaData extends BaseImageMetaData {
	private static final long serialVersionUID = 1L;

	protected final int userId;
	protected final String username;
	protected final Country country;
	protected final String city;
	
	/**
	 * The argument order differs from most subclass constructors: sex comes last here, after city.
	 */
	public BaseNamedImageMetaData(int imageId, int userId, String username, Country country, String city, String sex) {
		super(imageId, sex);
		this.userId = userId;
		this.username = username;
		this.country = country;
		this.city = city;
	}

	public int getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public Country getCountry() {
		return country;
	}

	public String getCity() {
		return city;
	}
	
	
}
