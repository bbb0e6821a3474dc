/* Stand-in for the Mashape Java client (not served by any registry): a response with its parsed and raw body. */
package com.mashape.client.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class MashapeResponse<T> {
    private final int code;
    private final Map<String, String> headers;
    private final byte[] raw;
    private final T body;

    public MashapeResponse(int code, Map<String, String> headers, InputStream rawBody, T body) {
        this.code = code;
        this.headers = headers;
        try {
            this.raw = rawBody == null ? new byte[0] : rawBody.readAllBytes();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** A new stream over the whole body on each call, so the body can be read again after parsing. */
    public InputStream getRawBody() {
        return new ByteArrayInputStream(raw);
    }

    public T getBody() {
        return body;
    }
}
