/* Stand-in for the Mashape Java client (not served by any registry): the asynchronous request callback. */
package com.mashape.client.http;

public interface MashapeCallback<T> {
    void requestCompleted(MashapeResponse<T> response);

    void errorOccurred(Exception e);
}
