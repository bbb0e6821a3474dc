/* Stand-in for the Mashape Java client (not served by any registry): URL encoding of path parts. */
package com.mashape.client.http.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    public static String encodeUrl(String value) {
        return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
