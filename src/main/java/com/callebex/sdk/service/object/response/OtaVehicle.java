/*
 * Vehicle value set once in the constructor; all six fields are package-private with no getters,
 * so code in other packages can't read them.
 */
package com.callebex.sdk.service.object.response;

/**
 * A vehicle of the account as handed to the SDK's user.
 */
public class OtaVehicle {

    Long id;
    String extId;
    String brand;
    String model;
    String plate;
    String vin;

    public OtaVehicle(Long id, String extId, String brand, String model, String plate, String vin) {
        this.id = id;
        this.extId = extId;
        this.brand = brand;
        this.model = model;
        this.plate = plate;
        this.vin = vin;
    }
}
