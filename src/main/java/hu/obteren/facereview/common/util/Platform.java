/*
 * Lists the two mobile platforms, iOS and Android.
 */
package hu.obteren.facereview.common.util;

public enum Platform {
	IOS,
	ANDROID
}
