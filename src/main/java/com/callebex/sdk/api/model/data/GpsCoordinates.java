/*
 * Read-only GPS fix filled by Gson from JSON. The getters expose the latest capture date, position
 * and accuracy.
 */
package com.callebex.sdk.api.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class GpsCoordinates {
  @Expose
  @SerializedName("lastCaptureDate")
  // timestamp
  private DateTime lastCaptureDate;
  /**
   * initialCaptureDate is deserialized, but this class gives no getter for it.
   */
  @Expose
  @SerializedName("initialCaptureDate")
  // timestamp
  private DateTime initialCaptureDate;

  /**
   * Latitude, longitude and accuracy are boxed Floats, so a fix missing a key leaves that value
   * null. Check for null before unboxing.
   */
  @SerializedName("latitude")
  @Expose
  private Float latitude;
  @SerializedName("longitude")
  @Expose
  private Float longitude;
  @SerializedName("accuracy")
  @Expose
  private Float accuracy;

  public final DateTime getLastCaptureDate() {
    return lastCaptureDate;
  }

  public final Float getLatitude() {
    return latitude;
  }

  public final Float getLongitude() {
    return longitude;
  }

  public final Float getAccuracy() {
    return accuracy;
  }

}
