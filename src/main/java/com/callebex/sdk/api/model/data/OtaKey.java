/*
 * Gson model of a key answer. Gson fills the fields by reflection from the JSON names, and they
 * are read back only through final getters. DateTime fields are read as epoch milliseconds when
 * parsed with BaseApi.GSON. There are no setters, so an instance keeps what the answer held.
 */
package com.callebex.sdk.api.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Key as returned by the server, together with its vehicle, status and virtual keys.
 */
public class OtaKey {
  /**
   * Boxed, so an answer without "id" leaves it null, and unboxing it without a check throws.
   */
  @Expose
  @SerializedName("id")
  private Long otaId;
  @Expose
  @SerializedName("extId")
  private String extId;
  @Expose
  @SerializedName("vehicle")
  private Vehicle vehicle;
  /**
   * Both dates are null when absent. Nothing here checks that beginDate precedes endDate.
   */
  @Expose
  @SerializedName("beginDate")
  private DateTime beginDate;
  @Expose
  @SerializedName("endDate")
  private DateTime endDate;
  @SerializedName("vehicleSynthesis")
  @Expose
  private VehicleStatus vehicleSynthesis;
  /**
   * Both args strings are kept as received, and nothing in this class parses them.
   */
  @SerializedName("keyArgs")
  @Expose
  private String keyArgs;
  @SerializedName("keySensitiveArgs")
  @Expose
  private String keySensitiveArgs;
  /**
   * The single virtualKey and the virtualKeys list are separate fields, and either may be absent
   * on its own.
   */
  @SerializedName("virtualKey")
  @Expose
  private VirtualKey virtualKey;
  /**
   * Stays null when the response has no "virtualKeys". Check it before iterating.
   */
  @SerializedName("virtualKeys")
  @Expose
  private List<VirtualKey> virtualKeys = null;
  /**
   * Primitive, so a missing limit reads as 0.
   */
  @Expose
  @SerializedName("mileageLimit")
  private int mileageLimit;
  @Expose
  @SerializedName("singleShotSecurity")
  private Boolean singleShotSecurity;

  public final DateTime getBeginDate() {
    return beginDate;
  }

  public final DateTime getEndDate() {
    return endDate;
  }

  public final VirtualKey getVirtualKey() {
    return virtualKey;
  }

  public final Long getOtaId() {
    return otaId;
  }

  public final String getExtId() {
    return extId;
  }

  public final Vehicle getVehicle() {
    return vehicle;
  }

  public final String getKeyArgs() {
    return keyArgs;
  }

  public final String getKeySensitiveArgs() {
    return keySensitiveArgs;
  }

  public final VehicleStatus getVehicleSynthesis() {
    return vehicleSynthesis;
  }

  public final List<VirtualKey> getVirtualKeys() {
    return virtualKeys;
  }

  /**
   * A missing or null "singleShotSecurity" counts as false.
   */
  public final boolean isSingleShotSecurity() {
    return singleShotSecurity == null ? false : singleShotSecurity;
  }
}
