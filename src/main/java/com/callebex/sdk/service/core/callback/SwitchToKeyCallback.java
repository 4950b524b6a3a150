/*
 * Unlike the API callbacks it has no error method; onKeySwitched is its only result.
 */
package com.callebex.sdk.service.core.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Result of switchToKey: the active key, or null when no enabled stored key matched.
 */
public interface SwitchToKeyCallback {
    void onKeySwitched(OtaKey key);
}
