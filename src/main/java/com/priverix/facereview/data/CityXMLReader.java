/*
 * Turns a city XML string into City objects with an XmlPullParser, choosing which name element
 * counts by country. A country listed in LocalizedCountries takes its city names from its own tag,
 * such as name-hu, while any other country uses the plain name tag. Each name is paired with the
 * code text read most recently. Parse and IO errors are logged, and the cities gathered before the
 * error are returned.
 */
package com.priverix.facereview.data;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CityXMLReader {

	private static final String TAG = "XMLReader";
	
	private static XmlPullParserFactory factory;
	private static XmlPullParser parser;
	
	public static ArrayList<City> getData(final String xmlContent, final String countryCode) {
		
		ArrayList<City> returnData = new ArrayList<City>();
		// This is null when the country has no localized tag, which switches the name rule below
		// to the plain name element.
		String localizedNameTag = LocalizedCountries.getLocalizedTagNameByCountryCode(countryCode);
		
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			parser = factory.newPullParser();
			
			String tag = "";
			String code = "";
			String name = "";
			boolean writetag_yes = false;

	        parser.setInput(new StringReader ( xmlContent ));
	        
			int eventType = parser.getEventType();
						
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
					if (eventType == XmlPullParser.START_DOCUMENT) {
					
				    } else if (eventType == XmlPullParser.START_TAG) {
					    	
				    	tag = parser.getName();
				        writetag_yes = true;
						
				    } else if (eventType == XmlPullParser.END_TAG) {
				    	 
				    	// Clearing the tag stops whitespace text between elements from being taken
				    	// as a code or name.
				    	tag = "";
				
				    } else if (eventType == XmlPullParser.TEXT) {
				    	
				    	// Example for HU: a code element BUD followed by name and name-hu elements
				    	// adds one City with code BUD. It is created on the name-hu text, while
				    	// the plain name only sets the local variable.
				    	if (tag.equals("code")) {
				      
				    		code = parser.getText();
				      
					    } else if (tag.equals("name")) {		    	

					    	name = parser.getText();
					    	// the plain name is used only when no localized name tag exists for the country
					    	if (writetag_yes && localizedNameTag == null) {				
					    		
					    		City city = new City(code, name);				    		
					    		returnData.add(city);
					    	}
					    } else if (localizedNameTag != null && tag.equals(localizedNameTag)) {
					        
					    	name = parser.getText();
					    	if (writetag_yes) {
					    		
					    		City city = new City(code, name);				    		
					    		returnData.add(city);
					    	}
						}
					}
					
					eventType = parser.next();
			    }		
		} catch (XmlPullParserException e) {
			Log.e(TAG, "XmlPullParserException in getData: " + e.getLocalizedMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException in getData: " + e.getLocalizedMessage());
		} catch (Exception e) {
			Log.e(TAG, "exception in getdata: " + e.getLocalizedMessage());
		}
		
		return returnData;
	}
	
	public static enum LocalizedCountries {
		
		HU("name-hu"),
		DE("name-de"),
		CN("name-zh"),
		SE("name-sv"),
		RU("name-ru");
		
		String localizedNameTag; 
		
		private LocalizedCountries(String tagName) {
			
			this.localizedNameTag = tagName;
		}
		
		private String getLocalizedTagName() {
			
			return this.localizedNameTag;
		}
		
		/**
		 * Compares against the constant names exactly, so HU matches, but hu or an unlisted code
		 * returns null.
		 */
		public static String getLocalizedTagNameByCountryCode(String countryCode) {
			
			String localizedTagName = null;
			
			for (LocalizedCountries localizedCountry : values()) {
								
				if (localizedCountry.name().equals(countryCode)) {
					
					localizedTagName = localizedCountry.getLocalizedTagName();
					break;
				}
			}
			
			return localizedTagName;
		}
	}
}
