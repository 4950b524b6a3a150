package com.callebex.sdk.service;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Turns a getKey reply into a local key. Failures go straight to handleApiFailure with the callback.
 */
final class GetKeyApiCallback implements ApiCallback<OtaKey> {

    final CalleBexService service;
    final GetKeyCallback callback;

    GetKeyApiCallback(CalleBexService service, GetKeyCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(OtaKey otaKey) {
        // The local work is handed to getExecutor instead of being done in this callback.
        CalleBexService.getExecutor(service).execute(new GetKeyTask(this, otaKey));
    }

    @Override
    public final void onFailure(HttpStatus httpStatus, ApiCode apiCode) {
        CalleBexService.handleApiFailure(service, callback, httpStatus, apiCode);
    }
}
