package com.callebex.sdk.service;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Turns a token reply into stored tokens. Failures go straight to handleApiFailure with the callback.
 */
final class GenerateTokensApiCallback implements ApiCallback<OtaKey> {

    final CalleBexService service;
    final GenerateTokensCallback callback;

    GenerateTokensApiCallback(CalleBexService service, GenerateTokensCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(OtaKey otaKey) {
        // Storing the tokens is handed to getExecutor instead of being done in this callback.
        CalleBexService.getExecutor(service).execute(new GenerateTokensTask(this, otaKey));
    }

    @Override
    public final void onFailure(HttpStatus httpStatus, ApiCode apiCode) {
        CalleBexService.handleApiFailure(service, callback, httpStatus, apiCode);
    }
}
