package com.priverix.facereview.data;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Times as the screens show them: relative to now for messages and last-seen times ("5 minutes
 * ago"), and as a full date and time for credit expiry dates. Times are in milliseconds.
 */
public class UserfriendlyTimeFormat {

	public static String formatMessageTime(Context context, long time, long now) {
		return DateUtils.getRelativeTimeSpanString(Math.min(time, now), now, DateUtils.MINUTE_IN_MILLIS).toString();
	}

	public static String formatTimeLong(Context context, long time) {
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
	}
}
