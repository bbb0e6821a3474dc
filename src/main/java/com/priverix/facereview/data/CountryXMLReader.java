/*
 * Parses the country XML into Country objects with an XmlPullParser. Text of the code, name and
 * cityState elements is kept in local variables, and each localizationkey text creates a Country
 * from them, so that element must come last in each entry. Values carry over between entries, so
 * an entry missing an element reuses the previous one's value. Errors are logged, and the
 * countries read so far are returned.
 */
package com.priverix.facereview.data;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CountryXMLReader {

	private static final String TAG = "XMLReader";
	
	private static XmlPullParserFactory factory;
	private static XmlPullParser parser;
	
	public static ArrayList<Country> getData(final String xmlContent) {
		
		ArrayList<Country> returnData = new ArrayList<Country>();
		
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			parser = factory.newPullParser();

			
			String tag = "";
			String code = "";
			String name = "";
			String localizationKey = "";
			boolean cityState = false;

	        parser.setInput(new StringReader ( xmlContent ));
	        
			int eventType = parser.getEventType();
						
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
					if (eventType == XmlPullParser.START_DOCUMENT) {
					
				    } else if (eventType == XmlPullParser.START_TAG) {
					    	
				    	tag = parser.getName();
						
				    } else if (eventType == XmlPullParser.END_TAG) {
				    	 
				    	// Clearing the tag keeps whitespace between elements from overwriting code
				    	// or name.
				    	tag = "";
				
				    } else if (eventType == XmlPullParser.TEXT) {
				    	
				    	if (tag.equals("code")) {
				      
				    		code = parser.getText();
				      
					    } else if (tag.equals("name")) {

					    	name = parser.getText();
					    } else if (tag.equals("cityState")) {		    	

					    	String value = parser.getText();

							    // Only an exact t or f changes the flag; any other text keeps the
							    // previous entry's value.
							    if ("t".equals(value)) {

							    	cityState = true;
							    } else if ("f".equals(value)) {

							    	cityState = false;
							    }
					    } else if (tag.equals("latitude")) {		    	

					    	parser.getText();
					    } else if (tag.equals("longitude")) {		    	

					    	parser.getText();
					    } else if (tag.equals("localizationkey")) {		    	

					        // the localization key closes an entry, so the country is created here
					        localizationKey = parser.getText();
					        
					        // For example, code HU, name Hungary, cityState f and localizationkey
					        // hungary give Country(HU, Hungary, false, hungary).
					        Country country = new Country(code, name, cityState, localizationKey);
					    		
					        returnData.add(country);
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
}
