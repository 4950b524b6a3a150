/*
 * Callback of getKey: onGetKey with the key, or onApiError on failure.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Result of getKey: the stored key.
 */
public interface GetKeyCallback extends ApiErrorCallback {
    void onGetKey(OtaKey key);
}
