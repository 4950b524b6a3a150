/*
 * Callback of endKey: onEndKey with the ended key, or onApiError on failure.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Result of endKey: the ended key, removed from the local store.
 */
public interface EndKeyCallback extends ApiErrorCallback {
    void onEndKey(OtaKey key);
}
