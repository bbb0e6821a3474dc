/*
 * Reads one country's city list from the asset cities/<countryCode>.xml and finds a city by its
 * code. A static Context reaches the assets for createInputStream, and either the constructor or
 * each getCityByCode call sets it. The stream is read whole into a string and parsed by
 * CityXMLReader.
 */
package com.priverix.facereview.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class CityReader {
	
	private static Context context;
	
	public CityReader(Context context) {
		
		CityReader.context = context;
	}

	/**
	 * Returns a City instance by the given city and country code.
	 */
	public static City getCityByCode(Context context, String cityCode, String countryCode) {
		
		// Must come before createInputStream, which reads assets only through this shared field.
		CityReader.context = context;
		
		InputStream cityStream = createInputStream(countryCode);
		String xmlContent = getXMLContent(cityStream);
		ArrayList<City> cityListFromXML = CityXMLReader.getData(xmlContent, countryCode);
		List<City> cityList = new ArrayList<City>(cityListFromXML);
		
		City returnCity = null;
		
		for (City city : cityList) {
			
			// The match is case-sensitive, and no match leaves the result null. A null cityCode
			// throws here once any city has been read.
			if (cityCode.equals(city.getCode())) {
				
				returnCity = new City(city.getCode(), city.getName());
				break;
			}
		}
		
		return returnCity;
	}
	
	private static String getXMLContent(InputStream inpuStream) {
		
		String result = null;
		
		if (inpuStream != null) {
			
			Scanner scanner = new Scanner(inpuStream, "UTF-8");
			// The \\A delimiter matches only at the start of input, so next() returns the entire
			// stream as one token.
			result = scanner.useDelimiter("\\A").next();
		}
		
		return result;
	}

	public static InputStream createInputStream(String code) {

		InputStream is = null;
		
		try {
			AssetManager am = context.getResources().getAssets();
			is = am.open("cities/" + code + ".xml");
		} catch (IOException e) {
			Log.e("City xml read", "Error in createInputStream method! Error message: " + e.getLocalizedMessage());
		} catch (Exception e)
		{
			Log.e("City xml read", "error in createinputstream: " + e.getLocalizedMessage());
			e.printStackTrace();
		}

		return is;
	}
}
