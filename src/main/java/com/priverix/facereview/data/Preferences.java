/*
 * Builds the user's search-filter settings from a server PreferencesResponse and, in the same
 * pass, decides the application's filter-enabled flag. The constructor resets that flag to false,
 * then sets it to true for each setting that narrows the search. Country codes are resolved
 * through Country.getByIso. The city name is found by reading the country's cities asset XML with
 * createInputStream and getXMLContent, then parsing it with CityXMLReader. After construction,
 * getters and setters change only this object and no longer touch the application flag.
 */
package com.priverix.facereview.data;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.priverix.facereview.FaceReviewApplication;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.Sex;
import hu.obteren.facereview.common.util.WeightUnit;
import hu.obteren.facereview.data.user.PreferencesResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class Preferences {

	/**
	 * Raw city code from the response, used only to find the matching City; it stays null when the
	 * response has no city.
	 */
	private String cityCode;

	private City filterCity;
	private Country filterCountry;
	private int filterAgeFrom;
	private int filterHeightFrom;
	private int filterWeightFrom;
	private HeightUnit filterHeightUnit;

	private boolean filterRelationshipDating;
	private boolean filterRelationshipFriends;
	private boolean filterRelationshipSerious;
	private boolean filterRelationshipFlirting;

	private boolean filterSexualOrientationHetero;
	private boolean filterSexualOrientationHomo;
	private boolean filterSexualOrientationBi;

	private Sex filterSex;
	private int filterAgeTo;
	private int filterHeightTo;
	private int filterWeightTo;
	private WeightUnit filterWeightUnit;

	private FaceReviewApplication app;

	/**
	 * The explicit defaults below mean "no filter": null for references, zero for ranges and false
	 * for options.
	 */
	public Preferences(PreferencesResponse response, FaceReviewApplication app) {
		filterCity = null;
		filterCountry = null;
		filterAgeFrom = 0;
		filterHeightFrom = 0;
		filterWeightFrom = 0;
		filterHeightUnit = null;

		filterRelationshipDating = false;
		filterRelationshipFriends = false;
		filterRelationshipSerious = false;
		filterRelationshipFlirting = false;

		filterSexualOrientationHetero = false;
		filterSexualOrientationHomo = false;
		filterSexualOrientationBi = false;

		filterSex = null;
		filterAgeTo = 0;
		filterHeightTo = 0;
		filterWeightTo = 0;
		filterWeightUnit = null;

		this.app = app;
		// Reset first so each later check can only raise the flag; the Preferences built last
		// decides its value.
		app.setFilterEnabled(false);

		if (response.filterCity != null) {
			cityCode = response.filterCity;
			app.setFilterEnabled(true);
		}

		if (response.filterCountry != null) {
			filterCountry = Country.getByIso(app.getResources(), response.filterCountry);
			app.setFilterEnabled(true);

			// Cities come from the asset cities/<iso>.xml; a missing asset gives a null stream and
			// an empty list, so filterCity stays null.
			InputStream iS = createInputStream(filterCountry.getIso());
			ArrayList<City> cityList;
			if (iS != null) {
				cityList = new ArrayList<City>(CityXMLReader.getData(getXMLContent(iS), filterCountry.getIso()));
			} else {
				cityList = new ArrayList<City>();
			}

			// Scans every city without stopping at a match; if the code appears twice, the last
			// matching name wins.
			for (City c : cityList) {
				if (c.getCode().equals(cityCode))
					filterCity = new City(cityCode, c.getName());
			}
		}

		// Zero means unset for every range bound; any other value, even a negative one, is stored
		// and enables the filter.
		if (response.filterAgeFrom != 0) {
			filterAgeFrom = response.filterAgeFrom;
			app.setFilterEnabled(true);
		}

		// The option flags are copied as they come; whether they enable the filter is decided by
		// the group checks below.
		filterRelationshipDating = response.filterRelationshipDating;
		filterRelationshipFlirting = response.filterRelationshipFlirting;
		filterRelationshipFriends = response.filterRelationshipFriends;
		filterRelationshipSerious = response.filterRelationshipSerious;

		filterSexualOrientationHetero = response.filterSexualOrientationHetero;
		filterSexualOrientationHomo = response.filterSexualOrientationHomo;
		filterSexualOrientationBi = response.filterSexualOrientationBi;

		/*
		 * The filter counts as enabled when some, but not all, options of a group are switched on.
		 */
		if (!filterRelationshipDating || !filterRelationshipFlirting || !filterRelationshipFriends || !filterRelationshipSerious) {
			if (filterRelationshipDating || filterRelationshipFlirting || filterRelationshipFriends || filterRelationshipSerious) {
				app.setFilterEnabled(true);
			}
		}

		// Example: hetero true, homo false, bi false passes the outer check (homo is off) and the
		// inner one (hetero is on), so the filter is enabled; all true or all false leaves the
		// flag unchanged.
		if (!filterSexualOrientationHetero || !filterSexualOrientationHomo || !filterSexualOrientationBi) {
			if (filterSexualOrientationHetero || filterSexualOrientationHomo || filterSexualOrientationBi) {
				app.setFilterEnabled(true);
			}
		}

		if (response.filterSex != null) {
			// Enum valueOf throws IllegalArgumentException unless the string exactly matches a
			// constant name.
			filterSex = Sex.valueOf(response.filterSex);
			app.setFilterEnabled(true);
		}

		if (response.filterAgeTo != 0) {
			filterAgeTo = response.filterAgeTo;
			app.setFilterEnabled(true);
		}

		if (response.filterHeightTo != 0) {
			filterHeightTo = response.filterHeightTo;
			app.setFilterEnabled(true);
		}

		if (response.filterWeightTo != 0) {
			filterWeightTo = response.filterWeightTo;
			app.setFilterEnabled(true);
		}

		if (response.filterHeightFrom != 0) {
			filterHeightFrom = response.filterHeightFrom;
			app.setFilterEnabled(true);
		}

		if (response.filterWeightFrom != 0) {
			filterWeightFrom = response.filterWeightFrom;
			app.setFilterEnabled(true);
		}

		// Units are stored without enabling the filter, since a unit alone does not narrow the
		// search.
		if (response.filterHeightUnit != null) {
			filterHeightUnit = HeightUnit.valueOf(response.filterHeightUnit);
		}

		if (response.filterWeightUnit != null) {
			filterWeightUnit = WeightUnit.valueOf(response.filterWeightUnit);
		}

	}

	// --------------Getters and setters------------
	public City getFilterCity() {
		return filterCity;
	}

	public void setFilterCity(City filterCity) {
		this.filterCity = filterCity;
	}

	public Country getFilterCountry() {
		return filterCountry;
	}

	public void setFilterCountry(Country filterCountry) {
		this.filterCountry = filterCountry;
	}

	public int getFilterAgeFrom() {
		return filterAgeFrom;
	}

	public void setFilterAgeFrom(int filterAgeFrom) {
		this.filterAgeFrom = filterAgeFrom;
	}

	public int getFilterHeightFrom() {
		return filterHeightFrom;
	}

	public void setFilterHeightFrom(int filterHeightFrom) {
		this.filterHeightFrom = filterHeightFrom;
	}

	public int getFilterWeightFrom() {
		return filterWeightFrom;
	}

	public void setFilterWeightFrom(int filterWeightFrom) {
		this.filterWeightFrom = filterWeightFrom;
	}

	public HeightUnit getFilterHeightUnit() {
		return filterHeightUnit;
	}

	public void setFilterHeightUnit(HeightUnit filterHeightUnit) {
		this.filterHeightUnit = filterHeightUnit;
	}

	public boolean isFilterRelationshipDating() {
		return filterRelationshipDating;
	}

	public void setFilterRelationshipDating(boolean filterRelationshipDating) {
		this.filterRelationshipDating = filterRelationshipDating;
	}

	public boolean isFilterRelationshipFriends() {
		return filterRelationshipFriends;
	}

	public void setFilterRelationshipFriends(boolean filterRelationshipFriends) {
		this.filterRelationshipFriends = filterRelationshipFriends;
	}

	public boolean isFilterRelationshipFlirting() {
		return filterRelationshipFlirting;
	}

	public void setFilterRelationshipFlirting(boolean filterRelationshipFlirting) {
		this.filterRelationshipFlirting = filterRelationshipFlirting;
	}

	public boolean isFilterRelationshipSerious() {
		return filterRelationshipSerious;
	}

	public void setFilterRelationshipSerious(boolean filterRelationshipSerious) {
		this.filterRelationshipSerious = filterRelationshipSerious;
	}

	public boolean isFilterSexualOrientationHetero() {
		return filterSexualOrientationHetero;
	}

	public void setFilterSexualOrientationHetero(boolean filterSexualOrientationHetero) {
		this.filterSexualOrientationHetero = filterSexualOrientationHetero;
	}

	public boolean isFilterSexualOrientationHomo() {
		return filterSexualOrientationHomo;
	}

	public void setFilterSexualOrientationHomo(boolean filterSexualOrientationHomo) {
		this.filterSexualOrientationHomo = filterSexualOrientationHomo;
	}

	public boolean isFilterSexualOrientationBi() {
		return filterSexualOrientationBi;
	}

	public void setFilterSexualOrientationBi(boolean filterSexualOrientationBi) {
		this.filterSexualOrientationBi = filterSexualOrientationBi;
	}

	public Sex getFilterSex() {
		return filterSex;
	}

	public void setFilterSex(Sex filterSex) {
		this.filterSex = filterSex;
	}

	public int getFilterAgeTo() {
		return filterAgeTo;
	}

	public void setFilterAgeTo(int filterAgeTo) {
		this.filterAgeTo = filterAgeTo;
	}

	public int getFilterHeightTo() {
		return filterHeightTo;
	}

	public void setFilterHeightTo(int filterHeightTo) {
		this.filterHeightTo = filterHeightTo;
	}

	public int getFilterWeightTo() {
		return filterWeightTo;
	}

	public void setFilterWeightTo(int filterWeightTo) {
		this.filterWeightTo = filterWeightTo;
	}

	public WeightUnit getFilterWeightUnit() {
		return filterWeightUnit;
	}

	public void setFilterWeightUnit(WeightUnit filterWeightUnit) {
		this.filterWeightUnit = filterWeightUnit;
	}

	/**
	 * The \A delimiter matches only at the start of input, so next() returns the whole stream as
	 * one token; a null stream gives null.
	 */
	private String getXMLContent(InputStream inputStream) {
		String content = null;
		if (inputStream != null)
			content = (new Scanner(inputStream, "UTF-8")).useDelimiter("\\A").next();
		return content;
	}

	/**
	 * Opens cities/<isoCode>.xml from the application's assets; on IOException it logs the error
	 * and returns null instead of throwing.
	 */
	public InputStream createInputStream(String isoCode) {
		InputStream result = null;
		Resources resources;
		AssetManager assetManager;
		try {
			resources = app.getApplicationContext().getResources();
			assetManager = resources.getAssets();
			result = assetManager.open("cities/" + isoCode + ".xml");
		} catch (IOException e) {
			Log.e("City xml read", "Error in createInputStream method! Error message: " + e.getLocalizedMessage());
		}
		return result;
	}
}
