/* Stand-in for the Facebook Android SDK (a sign-in service that is not rebuilt here): the session never opens. */
package com.facebook;

public enum HttpMethod {
    GET, POST
}
