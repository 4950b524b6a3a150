/*
 * Builds one synthesis entry for the server: callers fill it through the setters, and Gson writes
 * each exposed field under its JSON key. It carries two position sets. One uses the gps keys. The
 * other has Java fields named phone but JSON keys starting with sdk, and the JSON key is what
 * reaches the server. The class offers no way to read values back.
 */
package com.callebex.sdk.api.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class SynthesisRecord {

  @Expose
  @SerializedName("rawSynthesis")
  private String rawSynthesis;

  /**
   * eventRollingId is a primitive int, so it is written as 0 when setEventRollingId is never
   * called.
   */
  @Expose
  @SerializedName("eventRollingId")
  private int eventRollingId;

  /**
   * The coordinate and accuracy fields are primitive floats. Any left unset are written as 0.0,
   * which the JSON cannot tell apart from a real zero reading.
   */
  @Expose
  @SerializedName("gpsLatitude")
  private float gpsLatitude;

  @Expose
  @SerializedName("gpsLongitude")
  private float gpsLongitude;

  /**
   * The Java name phoneGpsLatitude maps to the JSON key sdkGpsLatitude, and the same holds for the
   * other phone fields. Renaming a Java field leaves the wire key unchanged; editing the
   * annotation changes it.
   */
  @Expose
  @SerializedName("sdkGpsLatitude")
  private float phoneGpsLatitude;

  @Expose
  @SerializedName("sdkGpsLongitude")
  private float phoneGpsLongitude;

  @Expose
  @SerializedName("sdkGpsAccuracy")
  private float phoneGpsAccuracy;

  @Expose
  @SerializedName("gpsAccuracy")
  private float gpsAccuracy;

  @Expose
  @SerializedName("gpsCaptureDate")
  private DateTime gpsCaptureDate;

  @Expose
  @SerializedName("sdkGpsCaptureDate")
  private DateTime phoneGpsCaptureDate;
  /**
   * The field is named isBleCaptured while its setter is setBleCaptured. The JSON key comes from
   * the annotation, so it stays isBleCaptured.
   */
  @Expose
  @SerializedName("isBleCaptured")
  private boolean isBleCaptured;

  @Expose
  @SerializedName("operationCode")
  private String operationCode;

  @Expose
  @SerializedName("operationState")
  private String operationState;

  @Expose
  @SerializedName("action")
  private String action;

  @Expose
  @SerializedName("result")
  private String result;

  public final void setRawSynthesis(String rawSynthesis) {
    this.rawSynthesis = rawSynthesis;
  }

  public final void setEventRollingId(int eventRollingId) {
    this.eventRollingId = eventRollingId;
  }

  public final void setGpsLatitude(float gpsLatitude) {
    this.gpsLatitude = gpsLatitude;
  }

  public final void setGpsLongitude(float gpsLongitude) {
    this.gpsLongitude = gpsLongitude;
  }

  public final void setGpsCaptureDate(DateTime gpsCaptureDate) {
    this.gpsCaptureDate = gpsCaptureDate;
  }

  public final void setBleCaptured(boolean bleCaptured) {
    isBleCaptured = bleCaptured;
  }

  public final void setOperationCode(String operationCode) {
    this.operationCode = operationCode;
  }

  public final void setOperationState(String operationState) {
    this.operationState = operationState;
  }

  public final void setAction(String action) {
    this.action = action;
  }

  public final void setResult(String result) {
    this.result = result;
  }

  public final void setPhoneGpsLatitude(float phoneGpsLatitude) {
    this.phoneGpsLatitude = phoneGpsLatitude;
  }

  public final void setPhoneGpsLongitude(float phoneGpsLongitude) {
    this.phoneGpsLongitude = phoneGpsLongitude;
  }

  public final void setPhoneGpsAccuracy(float phoneGpsAccuracy) {
    this.phoneGpsAccuracy = phoneGpsAccuracy;
  }

  public final void setPhoneGpsCaptureDate(DateTime phoneGpsCaptureDate) {
    this.phoneGpsCaptureDate = phoneGpsCaptureDate;
  }
}
