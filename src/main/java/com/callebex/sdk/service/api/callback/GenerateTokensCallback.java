/*
 * Callback of generateTokens: onTokensUpdated once the new tokens are stored, onApiError
 * otherwise.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Result of generateTokens: the key with its new tokens stored.
 */
public interface GenerateTokensCallback extends ApiErrorCallback {
    void onTokensUpdated(OtaKey key);
}
