/* Stand-in for the Mashape Java client (not served by any registry): something that adds headers to a request. */
package com.mashape.client.authentication;

import java.util.Map;

public abstract class Authentication {
    public abstract Map<String, String> getHeaders();
}
