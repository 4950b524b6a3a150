/*
 * Maps the server's numeric error codes to constants. valueOf(int) scans values() in declaration
 * order and falls back to UNKNOWN_ERROR, so a new server code needs a new constant before it can
 * be told apart. The generated valueOf(String) still exists beside it and takes the constant's
 * name instead.
 */
package com.callebex.sdk.service.api.enumerator;

/**
 * Error code sent by the server in the "error" field of a failed answer.
 */
public enum ApiCode {
    /** Missing or malformed request field. */
    ERROR_INVALID_PARAMETER(1),
    /** No account with this API key and secret key. */
    ERROR_INVALID_API_KEY(2),
    /** The device token does not match the account. */
    ERROR_INVALID_DEVICE_TOKEN(3),
    /** No session token, or one the server did not issue. */
    ERROR_NOT_AUTHENTICATED(4),
    /** The request time is too far from the server's clock. */
    ERROR_INVALID_AUTH_TIME_DELAY(5),
    /** No key or vehicle with this id or external id. */
    ERROR_SDK_OBJECT_NOT_FOUND(6),
    /** The key was ended and can no longer be changed. */
    ERROR_KEY_ENDED(7),
    /**
     * Fallback for any number not listed; its own code 999 also maps back to it.
     */
    UNKNOWN_ERROR(999);

    private final int code;

    ApiCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Code for a numeric server error code; UNKNOWN_ERROR for a number not listed here.
     */
    public static ApiCode valueOf(int code) {
        // The first match wins, so every code must stay distinct. For example, valueOf(6) returns
        // ERROR_SDK_OBJECT_NOT_FOUND, while valueOf(8) falls through to UNKNOWN_ERROR.
        for (ApiCode apiCode : values()) {
            if (apiCode.code == code) {
                return apiCode;
            }
        }
        return UNKNOWN_ERROR;
    }
}
