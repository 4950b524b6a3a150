/*
 * Callback of createKey: onCreateKey on success, onApiError on failure.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Result of createKey: the stored key.
 */
public interface CreateKeyCallback extends ApiErrorCallback {
    void onCreateKey(OtaKey key);
}
