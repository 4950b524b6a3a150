/*
 * Snapshot of a vehicle's state deserialized from JSON. Gson fills the fields and the getters
 * return them unchanged. Readings come with separate timestamps: a general lastCaptureDate, a
 * mileage date and an energy date. Each value belongs with its own date, not the general one. Two
 * GpsCoordinates objects arrive, gpsCoordinates and sdkGpsCoordinates. EnergyType, FuelUnit,
 * OdometerUnit and DoorsState are converted by Gson from their JSON form.
 */
package com.callebex.sdk.api.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.csm.EnergyType;
import com.callebex.sdk.csm.FuelUnit;
import com.callebex.sdk.csm.OdometerUnit;
import com.callebex.sdk.service.object.DoorsState;

import org.joda.time.DateTime;

public class VehicleStatus {
  @Expose
  @SerializedName("lastCaptureDate")
  // timestamp
  private DateTime lastCaptureDate;

  @Expose
  @SerializedName("gpsCoordinates")
  private GpsCoordinates gpsCoordinates;

  /**
   * The primitive booleans and activeDtcNumber default to false or 0 when their key is missing.
   * Absence cannot be told apart from a real false or zero.
   */
  @Expose
  @SerializedName("engineRunning")
  private boolean engineRunning;

  @SerializedName("doorsState")
  @Expose
  private DoorsState doorsState;

  @Expose
  @SerializedName("lastMileageCaptureDate")
  // timestamp
  private DateTime lastMileageCaptureDate;

  /**
   * mileage, energyLevel and batteryVoltage are boxed Floats, so they are null when absent rather
   * than 0. Unboxing them without a null check throws.
   */
  @SerializedName("mileage")
  @Expose
  private Float mileage;

  @Expose
  @SerializedName("lastEnergyCaptureDate")
  // timestamp
  private DateTime lastEnergyCaptureDate;

  @Expose
  @SerializedName("energyLevel")
  private Float energyLevel;

  @SerializedName("batteryVoltage")
  @Expose
  private Float batteryVoltage;

  @Expose
  @SerializedName("connectedToCharger")
  private boolean connectedToCharger;

  @SerializedName("malfunctionIndicatorLamp")
  @Expose
  private boolean malfunctionIndicatorLamp;

  @Expose
  @SerializedName("energyType")
  private EnergyType energyType;

  @Expose
  @SerializedName("fuelUnit")
  private FuelUnit fuelUnit;

  @Expose
  @SerializedName("odometerUnit")
  private OdometerUnit odometerUnit;

  @SerializedName("activeDtcNumber")
  @Expose
  private int activeDtcNumber;

  /**
   * The second position object, kept apart from gpsCoordinates under the JSON key
   * sdkGpsCoordinates.
   */
  @Expose
  @SerializedName("sdkGpsCoordinates")
  private GpsCoordinates sdkGpsCoordinates;

  public final DateTime getLastCaptureDate() {
    return lastCaptureDate;
  }

  public final GpsCoordinates getGpsCoordinates() {
    return gpsCoordinates;
  }

  public final DoorsState getDoorsState() {
    return doorsState;
  }

  public final boolean isEngineRunning() {
    return engineRunning;
  }

  public final DateTime getLastMileageCaptureDate() {
    return lastMileageCaptureDate;
  }

  public final Float getMileage() {
    return mileage;
  }

  public final DateTime getLastEnergyCaptureDate() {
    return lastEnergyCaptureDate;
  }

  public final Float getEnergyLevel() {
    return energyLevel;
  }

  public final Float getBatteryVoltage() {
    return batteryVoltage;
  }

  public final boolean isConnectedToCharger() {
    return connectedToCharger;
  }

  public final boolean isMalfunctionIndicatorLamp() {
    return malfunctionIndicatorLamp;
  }

  public final EnergyType getEnergyType() {
    return energyType;
  }

  public final FuelUnit getFuelUnit() {
    return fuelUnit;
  }

  public final OdometerUnit getOdometerUnit() {
    return odometerUnit;
  }

  public final int getActiveDtcNumber() {
    return activeDtcNumber;
  }

  public final GpsCoordinates getSdkGpsCoordinates() {
    return sdkGpsCoordinates;
  }
}
