package com.callebex.sdk.service;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Turns an enableKey API reply into an updated key. Failures go straight to handleApiFailure with the
 * callback.
 */
final class EnableKeyApiCallback implements ApiCallback<OtaKey> {

    final CalleBexService service;
    final EnableKeyCallback callback;

    EnableKeyApiCallback(CalleBexService service, EnableKeyCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(OtaKey otaKey) {
        // The update is handed to getExecutor instead of being done in this callback.
        CalleBexService.getExecutor(service).execute(new EnableKeyTask(this, otaKey));
    }

    @Override
    public final void onFailure(HttpStatus httpStatus, ApiCode apiCode) {
        CalleBexService.handleApiFailure(service, callback, httpStatus, apiCode);
    }
}
