/*
 * Sexual orientation values with localized names from Android string resources and an uppercase
 * text form for each.
 */
package hu.obteren.facereview.common.util;

import android.content.Context;

import com.priverix.facereview.R;

public enum SexualOrientation {

	HETERO("Heterosexual", R.string.heterosexual),
	BI("Bisexual", R.string.bisexual),
	HOMO("Homosexual", R.string.homosexual);

	private final String name;
	private final int nameKey;

	SexualOrientation(String name, int nameKey) {
		this.name = name;
		this.nameKey = nameKey;
	}

	/**
	 * Resolves the resource id through the given Context, so the text follows that Context's
	 * locale.
	 */
	public String getLocalizedName(Context ctx){
		return ctx.getString(nameKey);
	}

	/**
	 * Null gives an empty string; HETERO gives "HETERO", not the longer English name.
	 */
	public static String getValueStringRepresentation(SexualOrientation sexualOrientation){
	    return sexualOrientation != null ? sexualOrientation.toString().toUpperCase() : "";
	}
}
