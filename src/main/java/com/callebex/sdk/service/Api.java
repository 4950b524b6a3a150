/*
 * Server contract implemented by CalleBexService: key queries and changes, token generation, the
 * paged vehicle list and upload of stored vehicle syntheses. Every call is asynchronous and
 * reports through its own callback type.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.callback.GetVehiclesCallback;
import com.callebex.sdk.service.api.callback.SyncVehicleDataCallback;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.object.request.OtaKeyRequest;

/**
 * Server calls of the SDK; results are stored locally and delivered on the main looper.
 */
public interface Api {

    void getKeys(GetKeysCallback callback);

    void getKey(OtaKeyRequest request, GetKeyCallback callback);

    /**
     * Like getKey, updateKey, enableKey and generateTokens, the request is sent wrapped in an
     * OtaKeyRequestBody.
     */
    void createKey(OtaKeyRequest request, CreateKeyCallback callback);

    void updateKey(OtaKeyRequest request, UpdateKeyCallback callback);

    void enableKey(OtaKeyRequest request, EnableKeyCallback callback);

    /** Sends the key's NEW vehicle syntheses with the request; the key must be stored locally. */
    void endKey(OtaKeyRequest request, EndKeyCallback callback);

    void generateTokens(OtaKeyRequest request, GenerateTokensCallback callback);

    /**
     * page and size are copied unchanged into a PageRequest.
     */
    void getVehicles(int page, int size, GetVehiclesCallback callback);

    /** Sends the NEW vehicle syntheses, one request per key. The callback may be null. */
    void syncVehicleData(SyncVehicleDataCallback callback);
}
