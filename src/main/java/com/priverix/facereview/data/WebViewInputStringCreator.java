/*
 * Loads an HTML help page from the app's assets and returns it as one string, with a fixed
 * viewport tag and style block in front, for a web view. getWebViewInputString stores the activity
 * in a static field, and getInputString reads it to reach the assets, so the first call must come
 * before the second. If the asset can't be opened, the error is logged and null is returned.
 */
package com.priverix.facereview.data;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class WebViewInputStringCreator {
	
	private static final String TAG = "FaceReview WebViewInputCreator";
	
	private static Activity activity;
	
	public static String getWebViewInputString(Activity parentActivity, String fileName) {
		activity=parentActivity;
		return getInputString(fileName);			
	}
		
	private static String getInputString(String fileName) {
		// The name gets the extension and the help/ folder, e.g. "about" opens help/about.html.
		String completeFileName = fileName + ".html";
        InputStream in = null;
		try {
			in = activity.getApplicationContext().getResources().getAssets().open("help/" + completeFileName);
		} catch (IOException e) {
			Log.e(TAG, "Error in getInputString. Error message: " + e.getMessage());
		}
        String input=null;
      
        if(in!=null) 
        	input = createInputString(in);       
        
		return input;
	}
	
	private static String createInputString(InputStream inputStream) {
		String input = "<meta name=\"viewport\" user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\" />\n<head> <style type='text/css'> * { margin:0; padding:0; color:white; font-family:Helvetica; font-size:14px;} body { margin:20px; margin-top: 30px; }p { margin-top:0.3em; margin-bottom:0.3em; color:white; font-family:Helvetica; font-size:14px; text-align:justify; } a { color:#5bdded; text-decoration:none; } h1 { text-align: center; color:#5bdded; font-size:1.4em; font-weight:normal; margin-top:40px; margin-bottom:20px; } strong { font-size:1.1em; }</style></head>";
		// The \A delimiter matches only the start of input, so next() returns the whole UTF-8
		// stream as one token.
		input += new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();		
		return input;
	}
}
