/*
 * Wraps the server clock value from a JSON reply. serverTime stays 0 when the key is absent.
 */
package com.callebex.sdk.api.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerTime {
  @Expose
  @SerializedName("serverTime")
  private long serverTime = 0L;

  public final long getServerTime() {
    return this.serverTime;
  }
}
