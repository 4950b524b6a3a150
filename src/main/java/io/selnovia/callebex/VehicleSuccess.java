/*
 * Success payload pairing a message with vehicle data from door lock and unlock updates.
 */
package io.selnovia.callebex;

import com.callebex.sdk.service.object.response.OtaVehicleData;

public class VehicleSuccess extends JObject {
    String message;
    OtaVehicleData data;

    public VehicleSuccess(String message, OtaVehicleData data) {
        this.message = message;
        this.data = data;
    }
}
