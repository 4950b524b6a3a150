/*
 * Single-key payload that KeyCallback checks with instanceof, so every subclass of it passes that
 * check too.
 */
package com.callebex.sdk.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.model.data.OtaKey;

/**
 * Result holding one key under "key". The results of the other single-key calls extend it.
 */
public class KeyResult {
    @Expose
    @SerializedName("key")
    private OtaKey key;

    public final OtaKey getKey() {
        return key;
    }
}
