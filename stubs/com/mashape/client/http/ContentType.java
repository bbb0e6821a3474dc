/* Stand-in for the Mashape Java client (not served by any registry): how request parameters are sent. */
package com.mashape.client.http;

public enum ContentType {
    /** url-encoded form body (POST) or query string (GET) */
    FORM,
    /** multipart body; byte[] values go as file parts */
    BINARY
}
