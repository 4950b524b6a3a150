/*
 * Copies a VehicleSynthesis's date and four readings into package-private fields at construction;
 * no getters are exposed.
 */
package com.callebex.sdk.service.object.response;

import com.callebex.sdk.database.VehicleSynthesis;

import java.util.Date;

/**
 * The vehicle's last read state.
 */
public class OtaLastVehicleData {

    Date date;
    Float batteryVoltage;
    Float mileage;
    Boolean doorsLocked;
    Boolean engineRunning;

    /**
     * A null synthesis throws NullPointerException on the first getter call.
     */
    public OtaLastVehicleData(VehicleSynthesis synthesis) {
        date = synthesis.getDate();
        batteryVoltage = synthesis.getBatteryVoltage();
        mileage = synthesis.getMileage();
        doorsLocked = synthesis.getDoorsLocked();
        engineRunning = synthesis.getEngineRunning();
    }
}
