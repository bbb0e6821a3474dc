package com.priverix.facereview.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The local user of the device: the stored credentials (the password as its MD5 hex), the e-mail,
 * whether the last login was a registered one and the ids of the users seen most recently (the
 * last one is the latest). Everything is kept in private shared preferences, like Settings.
 */
public class User {

	private static final String PREF_USER = "PREF_USER";
	private static final String KEY_NAME = "name";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_REGISTERED = "registeredLoggedIn";
	private static final String KEY_LAST_SEEN = "lastSeenUserIDs";

	private final SharedPreferences preferences;

	private List<Integer> lastSeenUserIDs;

	private boolean firstDownloadOfThisSession = true;

	public User(Context context) {
		preferences = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
	}

	public String getName() {
		return preferences.getString(KEY_NAME, null);
	}

	public void setName(String name) {
		preferences.edit().putString(KEY_NAME, name).commit();
	}

	public String getPassword() {
		return preferences.getString(KEY_PASSWORD, null);
	}

	public void setPassword(String password) {
		preferences.edit().putString(KEY_PASSWORD, password).commit();
	}

	public void setEmail(String email) {
		preferences.edit().putString(KEY_EMAIL, email).commit();
	}

	public boolean isRegisteredLoggedIn() {
		return preferences.getBoolean(KEY_REGISTERED, false);
	}

	public void setRegisteredLoggedIn(boolean registeredLoggedIn) {
		preferences.edit().putBoolean(KEY_REGISTERED, registeredLoggedIn).commit();
	}

	/**
	 * Never null: callers change the returned list and hand it back through setLastSeenUserIDs.
	 */
	public synchronized List<Integer> getLastSeenUserIDs() {
		if (lastSeenUserIDs == null) {
			lastSeenUserIDs = new ArrayList<Integer>();
			for (String id : TextUtils.split(preferences.getString(KEY_LAST_SEEN, ""), ",")) {
				lastSeenUserIDs.add(Integer.valueOf(id));
			}
		}
		return lastSeenUserIDs;
	}

	public synchronized void setLastSeenUserIDs(List<Integer> ids) {
		lastSeenUserIDs = ids == null ? new ArrayList<Integer>() : ids;
		preferences.edit().putString(KEY_LAST_SEEN, TextUtils.join(",", lastSeenUserIDs)).commit();
	}

	/**
	 * True only for the first feed download since the app started.
	 */
	public synchronized boolean isFirstDownloadOfThisSession() {
		boolean first = firstDownloadOfThisSession;
		firstDownloadOfThisSession = false;
		return first;
	}
}
