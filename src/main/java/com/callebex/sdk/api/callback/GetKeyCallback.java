package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.model.data.OtaKey2;

/**
 * Retrofit callback of a single-key call: the answer's key, or the failure.
 */
public abstract class GetKeyCallback<T> extends BaseCallback<T> {

    @Override
    final boolean deliver(Object value) {
        OtaKey2 key = key(value);
        if (key != null) {
            onSuccess(key);
        }
        return key != null;
    }

    public abstract void onSuccess(OtaKey2 key);
}
