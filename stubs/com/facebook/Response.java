/* Stand-in for the Facebook Android SDK (a sign-in service that is not rebuilt here): the session never opens. */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final FacebookRequestError error;

    public Response(FacebookRequestError error) {
        this.error = error;
    }

    public GraphObject getGraphObject() {
        return null;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
