/*
 * Accepts any KeysResult and always calls onSuccess with a non-null list, so callers can iterate
 * without a check. A value of another type returns false and becomes a failure.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.api.model.response.KeysResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrofit callback of the key list: the keys (empty when "keys" is absent), or the failure.
 */
public abstract class KeysCallback<T> extends BaseCallback<T> {

    @Override
    final boolean deliver(Object value) {
        if (!(value instanceof KeysResult)) {
            return false;
        }
        List<OtaKey> keys = ((KeysResult) value).getKeys();
        onSuccess(keys == null ? new ArrayList<OtaKey>() : keys);
        return true;
    }

    public abstract void onSuccess(List<OtaKey> keys);
}
