/* Stand-in for the Mashape Java client (not served by any registry): a JSON response body that does not parse. */
package com.mashape.client.exception;

public class InvalidJsonResponseException extends RuntimeException {
    public InvalidJsonResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
