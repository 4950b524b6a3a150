/*
 * Accepts a VehicleListResult and always passes two non-null lists, putting empty ones in place of
 * absent fields, so a page with only one list still succeeds. Any other value type returns false.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.model.data.Vehicle;
import com.callebex.sdk.api.model.response.VehicleListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrofit callback of a vehicle page: the vehicles and the device ids (each empty when absent),
 * or the failure.
 */
public abstract class VehiclesCallback<T> extends BaseCallback<T> {

    @Override
    final boolean deliver(Object value) {
        if (!(value instanceof VehicleListResult)) {
            return false;
        }
        VehicleListResult result = (VehicleListResult) value;
        // Each getter is called twice, but both read plain fields, so the check and the use see
        // the same list.
        onSuccess(result.getVehicles() == null ? new ArrayList<Vehicle>() : result.getVehicles(),
                result.getDevices() == null ? new ArrayList<Long>() : result.getDevices());
        return true;
    }

    public abstract void onSuccess(List<Vehicle> vehicles, List<Long> devices);
}
