/*
 * Key-list payload. keys is null when absent, and KeysCallback replaces that with an empty list
 * before onSuccess.
 */
package com.callebex.sdk.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.model.data.OtaKey;

import java.util.List;

/**
 * Result holding the keys under "keys" (read by OtaKeyListDeserializer).
 */
public class KeysResult {
    @Expose
    @SerializedName("keys")
    private List<OtaKey> keys;

    public final List<OtaKey> getKeys() {
        return keys;
    }
}
