/*
 * Sex values whose display text comes from localized Android string resources, plus an uppercase
 * text form.
 */
package hu.obteren.facereview.common.util;

import android.content.Context;

import com.priverix.facereview.R;

public enum Sex {

	MALE("Male", R.string.male),
	FEMALE("Female", R.string.female);

	private final String name;
	private final int nameKey;

	Sex(String name, int key){
		this.name = name;
		this.nameKey = key;
	}
	/**
	 * Needs a Context to resolve the resource id into text.
	 */
	public String getDisplayValue(Context ctx) {
		return ctx.getString(nameKey);
	}

	/**
	 * Null gives an empty string; otherwise "MALE" or "FEMALE", the forms Patterns.sexPattern
	 * accepts.
	 */
	public static String getValueStringRepresentation(Sex sex){
	    return sex != null ? sex.toString().toUpperCase() : "";
	}
}
