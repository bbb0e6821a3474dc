/* Stand-in for the Mashape Java client (not served by any registry): the request methods the app uses. */
package com.mashape.client.http;

public enum HttpMethod {
    GET, POST
}
