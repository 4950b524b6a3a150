/*
 * The body itself arrives here rather than an envelope's result, because a Long is no ApiResponse.
 * Any other value type returns false.
 */
package com.callebex.sdk.api.callback;

/**
 * Retrofit callback of the server time request: the server time in epoch milliseconds, or the
 * failure.
 */
public abstract class TimeCallback extends BaseCallback<Long> {

    @Override
    final boolean deliver(Object value) {
        if (!(value instanceof Long)) {
            return false;
        }
        onSuccess((Long) value);
        return true;
    }

    public abstract void onSuccess(Long serverTimeMillis);
}
