package hu.obteren.facereview.data.image;

import com.priverix.facereview.data.Country;

/**
 * Interface for stuff holding favorite list data
 */
public interface FavoriteImageHolder {
	/**
	 * Mirrors getters of the metadata classes so favorite lists can be shown without knowing the
	 * concrete type.
	 */
	int getImageId();
	int getUserId();
	String getName();
	Country getCountry();
	int getPoints();
	String getFavoriteNote();
}
