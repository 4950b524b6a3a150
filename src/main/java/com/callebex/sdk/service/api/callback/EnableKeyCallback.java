/*
 * Callback of enableKey: onEnableKey on success, onApiError on failure.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Result of enableKey: the stored key.
 */
public interface EnableKeyCallback extends ApiErrorCallback {
    void onEnableKey(OtaKey key);
}
