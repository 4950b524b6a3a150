/*
 * Accepts a KeyResult whose key is non-null and passes that key to onSuccess. A value of another
 * type, or one without a key, returns false.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.api.model.response.KeyResult;

/**
 * Retrofit callback of a single-key call: the answer's key, or the failure.
 */
public abstract class KeyCallback<T> extends BaseCallback<T> {

    @Override
    final boolean deliver(Object value) {
        OtaKey key = value instanceof KeyResult ? ((KeyResult) value).getKey() : null;
        if (key != null) {
            onSuccess(key);
        }
        return key != null;
    }

    public abstract void onSuccess(OtaKey key);
}
