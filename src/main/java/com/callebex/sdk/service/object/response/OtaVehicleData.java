/*
 * Copies an action's operation, state and result, plus the vehicle readings, from a
 * VehicleSynthesis at construction. Only mileage has a getter; the other fields are
 * package-private.
 */
package com.callebex.sdk.service.object.response;

import com.callebex.sdk.database.VehicleSynthesis;

import java.util.Date;

/**
 * Vehicle data read with an action, and the action's outcome.
 */
public class OtaVehicleData {

    Date date;
    OtaOperation operation;
    OtaState state;
    String result;
    Float batteryVoltage;
    Float mileage;
    Boolean doorsLocked;
    Boolean engineRunning;

    /**
     * Calls eight getters on the synthesis; a null synthesis throws NullPointerException on the
     * first.
     */
    public OtaVehicleData(VehicleSynthesis synthesis) {
        date = synthesis.getDate();
        operation = synthesis.getOperation();
        state = synthesis.getState();
        result = synthesis.getResult();
        batteryVoltage = synthesis.getBatteryVoltage();
        mileage = synthesis.getMileage();
        doorsLocked = synthesis.getDoorsLocked();
        engineRunning = synthesis.getEngineRunning();
    }

    /**
     * Float, so null when the synthesis returned no mileage.
     */
    public Float getMileage() {
        return mileage;
    }
}
