/*
 * A JObject result pairing a message with an OtaLastVehicleData record, both stored as passed to
 * the constructor.
 */
package io.selnovia.callebex;

import com.callebex.sdk.service.object.response.OtaLastVehicleData;

public class LastVehicleSuccess extends JObject {
    String message;
    OtaLastVehicleData data;

    public LastVehicleSuccess(String message, OtaLastVehicleData data) {
        this.message = message;
        this.data = data;
    }
}
