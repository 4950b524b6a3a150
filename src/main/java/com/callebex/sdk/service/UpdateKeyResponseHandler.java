/*
 * Receives the server's answer to a key update. A successful response goes to UpdateKeyTask on the
 * service's executor, which saves it and notifies the caller. A failure goes to the service's
 * shared API failure handler together with the update callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

final class UpdateKeyResponseHandler implements ApiCallback<OtaKey> {

    final CalleBexService service;
    final UpdateKeyCallback updateCallback;

    UpdateKeyResponseHandler(CalleBexService act, UpdateKeyCallback callback) {
        service = act; updateCallback = callback;
    }

    public final void onSuccess(OtaKey response) {
        CalleBexService.getExecutor(service).execute(new UpdateKeyTask(this, response));
    }

    public final void onFailure(HttpStatus httpStatus, ApiCode apiCode) {
        CalleBexService.handleApiFailure(service, updateCallback, httpStatus, apiCode);
    }

}
