/*
 * Only the token field is read. AuthenticateCallback treats a null token as a failed
 * authentication.
 */
package com.callebex.sdk.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of an authentication: the session token later calls carry.
 */
public class AuthenticateResult {
    @Expose
    @SerializedName("token")
    private String token;

    public final String getToken() {
        return token;
    }
}
