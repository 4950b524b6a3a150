/*
 * Page payload with two independent lists. Either is null when its field is absent, and
 * VehiclesCallback replaces that with an empty list.
 */
package com.callebex.sdk.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.model.data.Vehicle;

import java.util.List;

/**
 * Result of a vehicle page: the vehicles (read by VehicleListDeserializer) and, under "devices",
 * the ids of the vehicles of that page that no enabled key holds.
 */
public class VehicleListResult {
    @Expose
    @SerializedName("vehicles")
    private List<Vehicle> vehicles;

    /**
     * Boxed Long ids, read by Gson's default list handling, since only List<Vehicle> has a
     * registered deserializer.
     */
    @Expose
    @SerializedName("devices")
    private List<Long> devices;

    public final List<Vehicle> getVehicles() {
        return vehicles;
    }

    public final List<Long> getDevices() {
        return devices;
    }
}
