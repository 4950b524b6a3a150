/*
 * Callback of updateKey; a null key in onUpdateKey is still a success, not an error.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Result of updateKey: the stored key, or null when it is not stored.
 */
public interface UpdateKeyCallback extends ApiErrorCallback {
    void onUpdateKey(OtaKey key);
}
