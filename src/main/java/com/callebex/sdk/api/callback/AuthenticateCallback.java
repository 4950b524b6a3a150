/*
 * Takes the token from an AuthenticateResult value and passes it to onSuccess. Any other value, or
 * a result with a null token, returns false, and BaseCallback turns that into a failure.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.model.response.AuthenticateResult;

/**
 * Retrofit callback of an authentication: the session token, or the failure.
 */
public abstract class AuthenticateCallback<T> extends BaseCallback<T> {

    @Override
    final boolean deliver(Object value) {
        String token = value instanceof AuthenticateResult ? ((AuthenticateResult) value).getToken() : null;
        if (token != null) {
            onSuccess(token);
        }
        return token != null;
    }

    public abstract void onSuccess(String token);
}
