/*
 * Maps HTTP status codes to constants through valueOf(int), which turns any unlisted code into
 * HTTP_UNKNOWN.
 */
package com.callebex.sdk.service.api.enumerator;

/**
 * HTTP outcome of an API call. HTTP_NO_NETWORK means no answer came: no active network (nothing is
 * sent then), or the connection to the server failed.
 */
public enum HttpStatus {
    HTTP_OK(200),
    HTTP_BAD_REQUEST(400),
    HTTP_UNAUTHORIZED(401),
    HTTP_NOT_FOUND(404),
    HTTP_INTERNAL_ERROR(500),
    /** Any other status code, or an answer that could not be read. */
    HTTP_UNKNOWN(-1),
    HTTP_NO_NETWORK(0);

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Status for an HTTP status code; HTTP_UNKNOWN for a code not listed here.
     */
    public static HttpStatus valueOf(int code) {
        for (HttpStatus status : values()) {
            // The code > 0 test keeps the non-HTTP values from mapping back. valueOf(0) gives
            // HTTP_UNKNOWN, not HTTP_NO_NETWORK, and valueOf(404) gives HTTP_NOT_FOUND. As a
            // result, valueOf never returns HTTP_NO_NETWORK.
            if (status.code == code && code > 0) {
                return status;
            }
        }
        return HTTP_UNKNOWN;
    }
}
