/*
 * The value is never inspected, so BaseCallback's status check alone decides between success and
 * failure.
 */
package com.callebex.sdk.api.callback;

/**
 * Retrofit callback of an upload: any 2xx answer is the success, whatever it holds.
 */
public abstract class LogCallback<T> extends BaseCallback<T> {

    @Override
    final boolean deliver(Object value) {
        onSuccess();
        return true;
    }

    public abstract void onSuccess();
}
