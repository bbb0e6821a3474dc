/* Stand-in for the Facebook Android SDK (a sign-in service that is not rebuilt here): the session never opens. */
package com.facebook;

import android.os.Bundle;

public class Request {
    final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.callback = callback;
    }
}
