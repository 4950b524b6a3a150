/*
 * Ends a key in two phases. run() looks the key up locally, marks the service as ending a key, and
 * drops the active key when it is the one being ended. It then sends an endKey request carrying
 * the vehicle syntheses of this key that are still NEW. The same object serves as the API
 * callback, so onSuccess and onFailure clear the ending flag before passing the result on.
 */
package com.callebex.sdk.service;

import android.util.Log;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.model.request.OtaKeyRequestBody;
import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.core.converter.ListConverter;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.dao.KeyStore;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.request.OtaKeyRequest;

import java.util.List;

final class EndKeyTask implements ApiCallback<OtaKey>, Runnable {

    final CalleBexService service;
    final EndKeyCallback callback;
    private OtaKeyRequest request;

    EndKeyTask(CalleBexService service, OtaKeyRequest request, EndKeyCallback callback) {
        this.service = service;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Getting key information
        CalleBexService.beginKeyUpdate(service);
        // The key is looked up from both the otaId and the extId of the request.
        Key key = KeyStore.findKey(request.getOtaId(), request.getExtId());
        if (key == null) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "You are trying to end a key " +
                    "which is not anymore in the SDK");
            // With no local key, the failure is reported as HTTP_OK with
            // ERROR_SDK_OBJECT_NOT_FOUND and no request is sent; the ending flag is not set on
            // this path.
            CalleBexService.handleApiFailure(service, callback, HttpStatus.HTTP_OK, ApiCode.ERROR_SDK_OBJECT_NOT_FOUND);
            return;
        }
        // Set before the request is sent, and cleared in both onSuccess and onFailure.
        CalleBexService.setEndingKey(service, true);
        // clearActiveKey runs only when the otaId from currentKey matches the key being ended.
        if (CalleBexService.currentKey(service) != null && CalleBexService.currentKey(service).getOtaId().equals(request
                .getOtaId())) {
            CalleBexService.clearActiveKey(service);
        }
        OtaKeyRequestBody endKeyRequestBody = new OtaKeyRequestBody(request);
        CalleBexService.prepareSynthesisStore(service);
        // New vehicle syntheses of this key and its vehicle
        List<VehicleSynthesis> synthesis;
        if (key.getVehicle() == null) {
            OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "Vehicle is null in Key object");
            // The null list still goes to toSynthesisList and the request is still sent.
            synthesis = null;
        } else {
            // Only syntheses in state NEW for this vehicle and key are included; for example, a
            // key with two NEW syntheses and one already synced sends two.
            synthesis = new Select().from(VehicleSynthesis.class)
                    .where("Vehicle = ? AND SyncState = ? AND Key = ?", key.getVehicle().getId(), SyncState.NEW,
                            key.getId()).execute();
        }
        endKeyRequestBody.setVehicleSynthesisList(ListConverter.toSynthesisList(synthesis));
        // Passing this means onSuccess or onFailure below receives the reply.
        CalleBexService.getKeycoreApi(service).endKey(endKeyRequestBody, this);
    }

    @Override
    public final void onFailure(HttpStatus httpstatus, ApiCode apicode) {
        CalleBexService.setEndingKey(service, false);
        CalleBexService.handleApiFailure(service, callback, httpstatus, apicode);
    }

    @Override
    public final void onSuccess(OtaKey otaKey) {
        CalleBexService.setEndingKey(service, false);
        // The flag is cleared before the local update is queued on getExecutor.
        CalleBexService.getExecutor(service).execute(new EndKeySuccessTask(this, otaKey));
    }
}
