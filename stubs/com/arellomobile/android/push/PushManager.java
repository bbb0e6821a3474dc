/* Stand-in for the Pushwoosh push SDK (an outside push service): accepts tags and drops them. */
package com.arellomobile.android.push;

import android.content.Context;

import java.util.Map;

public class PushManager {
    public static void sendTags(Context context, Map<String, Object> tags, Object callback) {
    }
}
