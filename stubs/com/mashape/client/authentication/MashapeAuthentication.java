/* Stand-in for the Mashape Java client (not served by any registry): the API key header on every request. */
package com.mashape.client.authentication;

import java.util.Collections;
import java.util.Map;

public class MashapeAuthentication extends Authentication {
    private final String key;

    public MashapeAuthentication(String mashapeKey) {
        this.key = mashapeKey;
    }

    @Override
    public Map<String, String> getHeaders() {
        return Collections.singletonMap("X-Mashape-Authorization", key);
    }
}
