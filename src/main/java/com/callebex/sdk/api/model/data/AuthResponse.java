/*
 * Maps the server's authentication reply. Gson fills the four fields, callers read them through
 * the getters, and the numeric error field is turned into an ApiCode on request.
 */
package com.callebex.sdk.api.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.service.api.enumerator.ApiCode;

public class AuthResponse {
  @Expose
  @SerializedName("authenticated")
  private boolean authenticated;

  @Expose
  @SerializedName("disconnectDevice")
  private boolean disconnectDevice;

  @SerializedName("message")
  @Expose
  private String message = "";

  /**
   * The initialisers run in the implicit no-arg constructor. A reply without message or error
   * therefore still yields "" and 999, and 999 is what ApiCode.valueOf then receives.
   */
  @SerializedName("error")
  @Expose
  private int errorCode = 999;

  /**
   * The conversion runs on every call, and ApiCode itself decides how the raw int maps to a code.
   */
  public final ApiCode getApiCode() {
    return ApiCode.valueOf(errorCode);
  }

  public final String getMessage() {
    return message;
  }

  public final boolean isDisconnectDevice() {
    return disconnectDevice;
  }

  public final boolean isAuthenticated() {
    return authenticated;
  }
}
