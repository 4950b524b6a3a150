package com.callebex.sdk.service;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Turns a createKey API reply into a stored key. Failures go straight to handleApiFailure with the
 * callback.
 */
final class CreateKeyApiCallback implements ApiCallback<OtaKey> {

    final CalleBexService service;
    final CreateKeyCallback callback;

    CreateKeyApiCallback(CalleBexService service, CreateKeyCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(OtaKey otaKey) {
        // The storage work is handed to getExecutor instead of being done in this callback.
        CalleBexService.getExecutor(service).execute(new CreateKeyTask(this, otaKey));
    }

    @Override
    public final void onFailure(HttpStatus httpStatus, ApiCode apiCode) {
        CalleBexService.handleApiFailure(service, callback, httpStatus, apiCode);
    }
}
