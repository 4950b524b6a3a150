/*
 * Callback of openSession; failures arrive through the inherited onApiError.
 */
package com.callebex.sdk.service.api.callback;

/**
 * Result of openSession.
 */
public interface AuthenticateCallback extends ApiErrorCallback {
    void onAuthenticated();
}
