/*
 * Relays the outcome of a vehicle-list API request to a GetVehiclesCallback. Every caller
 * notification runs through the handler that CalleBexService.getMainHandler returns for the
 * service. On success, one runnable is posted per callback method; on failure, the work is handed
 * to CalleBexService.handleApiFailure.
 */
package com.callebex.sdk.service;

import android.util.Pair;

import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.model.data.Vehicle;
import com.callebex.sdk.core.converter.KeyConverter;
import com.callebex.sdk.service.api.callback.GetVehiclesCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.util.List;

/**
 * The pair's first element is a list of Vehicle, and its second is a list of Long values that is
 * forwarded unchanged.
 */
final class GetVehiclesApiCallback implements ApiCallback<Pair<List<Vehicle>, List<Long>>> {
    final GetVehiclesCallback callback;
    private CalleBexService service;

    GetVehiclesApiCallback(CalleBexService calleBexService, GetVehiclesCallback getVehiclesCallback) {
        this.service = calleBexService;
        this.callback = getVehiclesCallback;
    }

    @Override
    public final void onSuccess(final Pair<List<Vehicle>, List<Long>> pair) {
        // first is converted with KeyConverter for each callback, and second goes as is to
        // onGetFreeVehicles.
        if (this.callback != null) {
            CalleBexService.getMainHandler(this.service).post(new Runnable() {
                @Override
                public final void run() {
                    GetVehiclesApiCallback.this.callback.onGetVehicles(KeyConverter.convert(pair.first));
                }
            });
            CalleBexService.getMainHandler(this.service).post(new Runnable() {
                @Override
                public final void run() {
                    GetVehiclesApiCallback.this.callback.onGetFreeVehicles(KeyConverter.convert(pair.first), pair.second);
                }
            });
        }
    }

    @Override
    public final void onFailure(HttpStatus httpStatus, ApiCode apiCode) {
        // Unlike onSuccess, there is no null check here: a null callback is passed on to
        // handleApiFailure as is.
        CalleBexService.handleApiFailure(this.service, this.callback, httpStatus, apiCode);
    }
}
