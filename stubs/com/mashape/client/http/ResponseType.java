/* Stand-in for the Mashape Java client (not served by any registry): how a response body is read. */
package com.mashape.client.http;

public enum ResponseType {
    JSON, STRING, BINARY
}
