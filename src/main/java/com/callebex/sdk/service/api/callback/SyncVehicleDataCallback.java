/*
 * Callback of syncVehicleData: one completion call, or onApiError on failure.
 */
package com.callebex.sdk.service.api.callback;

/**
 * Result of syncVehicleData: called once nothing is left to send.
 */
public interface SyncVehicleDataCallback extends ApiErrorCallback {
    void onVehicleDataSync();
}
