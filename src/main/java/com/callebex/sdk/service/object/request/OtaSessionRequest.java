/*
 * Immutable credentials for openSession, set once in the constructor. A request built through the
 * constructor can carry all three values, while AccessDeviceBuilder fills only the device token.
 */
package com.callebex.sdk.service.object.request;

/**
 * Credentials of an access device opening a session.
 */
public class OtaSessionRequest {

    private final String apiKey;
    private final String secretKey;
    private final String deviceToken;

    public OtaSessionRequest(String apiKey, String secretKey, String deviceToken) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.deviceToken = deviceToken;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /** A session request of the access device with this token. */
    public static class AccessDeviceBuilder {

        private final String tokenKey;

        public AccessDeviceBuilder(String tokenKey) {
            this.tokenKey = tokenKey;
        }

        public OtaSessionRequest create() {
            // The API and secret keys are left null; the request carries only the token given to
            // the builder.
            return new OtaSessionRequest(null, null, tokenKey);
        }
    }
}
