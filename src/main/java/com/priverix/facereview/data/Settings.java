/*
 * Gives this installation a random UUID that is created once, saved in private SharedPreferences
 * and cached in a static field for the rest of the process.
 */
package com.priverix.facereview.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Settings {

	/**
	 * Synchronized so that two first calls cannot each create and save a different ID; commit
	 * writes the new ID synchronously before it is returned.
	 */
	public synchronized static String appId(Context context) {
		if (uniqueID == null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (uniqueID == null) {
				uniqueID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				editor.commit();
			}
		}
		return uniqueID;
	}

	/**
	 * Key used both as the SharedPreferences file name and as the entry key within it.
	 */
	private static final String PREF_UNIQUE_ID = "PREF_UUUID";
	/**
	 * Null until the first appId call loads or creates the ID.
	 */
	private static String uniqueID = null;

}
