package com.callebex.sdk.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.model.data.OtaKey2;

/**
 * Result holding one key under "key". The results of the other single-key calls extend it.
 */
public class KeyResult {
    @Expose
    @SerializedName("key")
    private OtaKey2 key;

    public final OtaKey2 getKey() {
        return key;
    }
}
