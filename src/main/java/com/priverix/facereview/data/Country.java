/*
 * Serializable country model backed by a process-wide map from ISO code to Country, parsed from
 * the asset countries/countries.xml. getByIso builds that map on first use and checks the field
 * again inside a lock on Country.class, so only one thread parses. getCountryMap only returns what
 * exists, which is null until getByIso has built it. Flag drawables and localized names are looked
 * up by resource name at call time and throw IllegalArgumentException when missing.
 */
package com.priverix.facereview.data;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.lang3.text.WordUtils;

public class Country implements Serializable
{

	private static final long serialVersionUID = 1L;

	private static Map<String, Country> countryMap;
	
	private String code;

	private String name;

	private double longitude;

	private double latitude;

	private boolean cityState;

	/**
	 * Cached drawable id, where 0 means it has not been looked up yet.
	 */
	int flagId = 0;

	private String localizationKey;

	public Country(String code, String name, boolean cityState, String locName) {
		this.code = code;
		this.name = name;
		this.cityState = cityState;
		this.localizationKey = locName;
	}
	
	private static Map<String, Country> getCounryMap(final Resources context)
  {
	  if (countryMap == null)
	  {
	    synchronized(Country.class)
	    {
	      if (countryMap == null)
	      {
  	      Map<String, Country> countries = new HashMap<String, Country>();
  
  	      InputStream inputStream = getCountryReaderInputStream(context);
  	      List<Country> countryList = null;
  	      if (inputStream != null)
  	      {
  			    String xmlContent = getCountryXMLContent(inputStream);
  			    countryList = new ArrayList<Country>(CountryXMLReader.getData(xmlContent));
  	      }
  
  			  for (Country country : countryList) {
  				  // A repeated ISO code replaces the earlier entry.
  				  countries.put(country.getIso(), country);
  			  }
  			  
  			  countryMap = countries;
	      }
	    }
	  }
	  
	  return countryMap;
  }
  
	public static Map<String, Country> getCountryMap()
	{
	  return countryMap;
	}

	public static Country getByIso(Resources context, String flag)
  {
    // Null or empty codes return null without loading the map.
    if (flag == null || "".equals(flag))
    {
      return null;
    } else
    {
      Map<String, Country> counryMap = getCounryMap(context);
      // Unknown codes yield null from the map.
      return counryMap.get(flag);
    }
  }

	public static InputStream getCountryReaderInputStream(Resources context)
	{

		InputStream is = null;
		
		try {
			AssetManager am = context.getAssets();
			
			is = am.open("countries/countries.xml");

		} catch (IOException e) {
			Log.e("Country xml read", "Error in createInputStream method! Error message: " + e.getLocalizedMessage());
		}

		return is;
	}
	
	private static String getCountryXMLContent(InputStream inpuStream) {
		
		String result = null;
		
		if (inpuStream != null) {
			
			Scanner scanner = new Scanner(inpuStream, "UTF-8");
			result = scanner.useDelimiter("\\A").next();
		}
		
		return result;
	}
	
	public int getFlagId(Resources context)
  {
    if (flagId == 0)
    {
  		// For example, code HU resolves the drawable flag_hu in the app package. A missing
  		// drawable throws and leaves flagId at 0, so the next call retries.
  		flagId = context.getIdentifier("flag_" + code.toLowerCase(), "drawable", "com.priverix.facereview");
  		if (flagId == 0)
  		{
  			throw new IllegalArgumentException("Flag not found: " + code);
  		}
    }
			
		return flagId;
	}

	public String getIso()
	{
		return code;
	}

	public String getName()
	{
		return name;
	}

	public String getLocalizationKey()
	{
		return localizationKey;
	}

	public boolean isCityState()
	{
		return cityState;
	}

	public static String getCodeStringRepresentation(Country country)
	{
		// A null country gives an empty string rather than throwing.
		return country != null ? country.getIso().toUpperCase() : "";
	}

	public String getName(Resources context)
  {
		// keyName only feeds the error message, so united states becomes UnitedStates. The lookup
		// itself uses localizationKey.
		String keyName = WordUtils.capitalize(name).replaceAll(" ", "").replaceAll("[,.;'`-]", "");
		int key = context.getIdentifier(localizationKey, "string", "com.priverix.facereview");
		if (key == 0)
		{
			throw new IllegalArgumentException("Country name not found: " + keyName);
		}
		return context.getString(key);
  }
}
