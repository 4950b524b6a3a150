/*
 * Declares the SDK's core operations: choosing the server target, opening and closing an
 * authenticated session, and reading or switching the locally stored keys. Results never come back
 * as return values, except for isAuthenticated and the token. They arrive through the callback or
 * DataLoader passed in.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Session, server target and the local keys of the SDK.
 */
public interface Core {

    /**
     * Picks the target whose base URL later calls use; Url.getBaseUrl can still redirect it
     * through a system property.
     */
    void configureEnvironment(Url url);

    /** The access device's keys, sent with the next openSession. */
    void debugSetAccessDevice(String apiKey, String secretKey);

    /**
     * Success calls onAuthenticated; a failure reaches onApiError with the HTTP status and the
     * server's code.
     */
    void openSession(OtaSessionRequest request, AuthenticateCallback callback);

    void closeSession();

    boolean isAuthenticated();

    /** The session token, or null without a session. */
    String getAccessDeviceToken();

    /** Makes the enabled stored key with this key's id the active one. */
    void switchToKey(OtaKey otaKey, SwitchToKeyCallback callback);

    void getLocalKeys(DataLoader loader);

    void getVehicleDataHistory(OtaKey otaKey, DataLoader loader);
}
