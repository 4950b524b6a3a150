/*
 * Builds the JSON body for opening an OTA session. The constructor copies only apiKey, deviceToken
 * and secretKey from the OtaSessionRequest, and setLocale adds the locale. The other exposed
 * fields are not assigned in this class, so they stay null and default Gson output omits them.
 */
package com.callebex.sdk.api.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.service.object.request.OtaSessionRequest;

public class OtaSessionRequestBody {

  @Expose
  @SerializedName("appId")
  private String appId;

  @Expose
  @SerializedName("deviceToken")
  private String deviceToken;

  @Expose
  @SerializedName("apiKey")
  private String apiKey;

  @Expose
  @SerializedName("secretKey")
  private String secretKey;

  @Expose
  @SerializedName("secretResponse")
  private String secretResponse;

  @Expose
  @SerializedName("deviceUuid")
  private String deviceUuid;

  @Expose
  @SerializedName("userExtId")
  private String userExtId;

  @Expose
  @SerializedName("userId")
  private Long userId;

  @Expose
  @SerializedName("tokenApi")
  private String tokenApi;

  @Expose
  @SerializedName("pushDeviceId")
  private String pushDeviceId;

  @Expose
  @SerializedName("locale")
  private String locale;

  @Expose
  @SerializedName("deviceRsaPublicKey")
  private String deviceRsaPublicKey;

  /**
   * With a null session nothing is copied, so a locale set later would be the only key in default
   * Gson output.
   */
  public OtaSessionRequestBody(OtaSessionRequest otaSession) {
    if (otaSession != null) {
      this.apiKey = otaSession.getApiKey();
      this.deviceToken = otaSession.getDeviceToken();
      this.secretKey = otaSession.getSecretKey();
    }
  }

  public final void setLocale(String locale) {
    this.locale = locale;
  }
}
