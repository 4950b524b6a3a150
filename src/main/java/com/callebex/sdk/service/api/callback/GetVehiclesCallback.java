/*
 * Callback of getVehicles: onGetVehicles gets the vehicle list, onGetFreeVehicles the vehicles
 * paired with access-device ids, and a failure reaches only onApiError.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaVehicle;

import java.util.List;

/**
 * Result of getVehicles: both methods are called on success.
 */
public interface GetVehiclesCallback extends ApiErrorCallback {
    void onGetVehicles(List<OtaVehicle> vehicles);

    /** The vehicles with the ids of the access devices (second list) the server lists. */
    void onGetFreeVehicles(List<OtaVehicle> vehicles, List<Long> devices);
}
