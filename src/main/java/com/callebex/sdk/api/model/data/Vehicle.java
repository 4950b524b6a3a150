/*
 * Read-only vehicle record deserialized from JSON. It holds identifiers (id, extId, vin, plate),
 * brand and model, and an enabled flag. The nested vehicleSynthesis object is built by Gson as a
 * VehicleStatus.
 */
package com.callebex.sdk.api.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Vehicle {

  @SerializedName("brand")
  @Expose
  private String brand;

  @SerializedName("vin")
  @Expose
  private String vin;

  /**
   * id is a boxed Long, so getId() returns null for a vehicle whose JSON has no id key.
   */
  @SerializedName("id")
  @Expose
  private Long id;

  @SerializedName("extId")
  @Expose
  private String extId;

  /**
   * The JSON key is enabled, while the field and getter use isEnabled. A missing key leaves it
   * false.
   */
  @SerializedName("enabled")
  @Expose
  private boolean isEnabled;

  @SerializedName("model")
  @Expose
  private String model;

  @SerializedName("plate")
  @Expose
  private String plate;

  @SerializedName("vehicleSynthesis")
  @Expose
  private VehicleStatus vehicleSynthesis;

  public final String getVin() {
    return vin;
  }

  public final Long getId() {
    return id;
  }

  public final String getExtId() {
    return extId;
  }

  public final String getBrand() {
    return brand;
  }

  public final String getModel() {
    return model;
  }

  public final String getPlate() {
    return plate;
  }

  public final VehicleStatus getVehicleSynthesis() {
    return vehicleSynthesis;
  }

  public final boolean isEnabled() {
    return isEnabled;
  }
}
