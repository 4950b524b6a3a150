/*
 * Stored vehicle row keyed by the server id in OtaId. KeyRepository finds it by that id, refills
 * every column through fill and saves it, so repeated replies update one row per server vehicle.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Stored vehicle a key points at; its row id is the "Vehicle" column of VehicleSynthesis.
 */
@Table(name = "Vehicle")
public class Vehicle extends Model {

    @Column(name = "OtaId")
    Long otaId;

    @Column(name = "ExtId")
    String extId;

    @Column(name = "Brand")
    String brand;

    @Column(name = "Model")
    String model;

    @Column(name = "Plate")
    String plate;

    @Column(name = "Vin")
    String vin;

    /**
     * Overwrites all six columns, nulls included; nothing is written to the store until the caller
     * calls save.
     */
    public void fill(Long otaId, String extId, String brand, String model, String plate, String vin) {
        this.otaId = otaId;
        this.extId = extId;
        this.brand = brand;
        this.model = model;
        this.plate = plate;
        this.vin = vin;
    }

    public Long getOtaId() {
        return otaId;
    }
}
