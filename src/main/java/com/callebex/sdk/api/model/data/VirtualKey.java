/*
 * Plain Gson holder, without setters, for the Bluetooth identity and the two token parts of a
 * virtual key. Each String stays null when its JSON field is absent.
 */
package com.callebex.sdk.api.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Virtual key data read from the server. The getters return each field as received.
 */
public class VirtualKey {

  @SerializedName("tokenPart1")
  @Expose
  private String tokenPart1;
  @SerializedName("tokenPart2")
  @Expose
  private String tokenPart2;
  @SerializedName("bluetoothName")
  @Expose
  private String bluetoothName;
  /**
   * No format or case check is made here; any text is accepted.
   */
  @SerializedName("bluetoothMacAddress")
  @Expose
  private String bluetoothMacAddress;
  /**
   * random and t2 are kept as received text and are not interpreted here.
   */
  @SerializedName("random")
  @Expose
  private String random;
  @SerializedName("t2")
  @Expose
  private String t2;
  /**
   * Boxed, so it is null when the response has no "index".
   */
  @SerializedName("index")
  @Expose
  private Integer index;

  public final String getTokenPart1() {
    return tokenPart1;
  }

  public final String getTokenPart2() {
    return tokenPart2;
  }

  public final String getBluetoothName() {
    return bluetoothName;
  }

  public final String getBluetoothMacAddress() {
    return bluetoothMacAddress;
  }

  public final String getRandom() {
    return random;
  }

  public final String getT2() {
    return t2;
  }

  public final Integer getIndex() {
    return index;
  }
}
