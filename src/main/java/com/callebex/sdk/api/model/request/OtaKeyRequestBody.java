/*
 * Turns an OtaKeyRequest into the JSON body for a key request. The constructor copies the
 * request's values into Gson-exposed fields. The syntheses list is attached afterwards through
 * setVehicleSynthesisList. getExtId and getOtaId let callers read the identifiers back.
 */
package com.callebex.sdk.api.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.model.data.SynthesisRecord;
import com.callebex.sdk.service.object.request.OtaKeyRequest;

import java.util.List;

import org.joda.time.DateTime;

public class OtaKeyRequestBody {
  @Expose
  @SerializedName("beginDate")
  private DateTime beginDate;
  @Expose
  @SerializedName("endDate")
  private DateTime endDate;
  @Expose
  @SerializedName("extId")
  private String extId;
  /**
   * The Java name otaId is written under the JSON key id.
   */
  @Expose
  @SerializedName("id")
  private Long otaId;
  @Expose
  @SerializedName("vehicleExtId")
  private String vehicleExtId;
  @Expose
  @SerializedName("vehicleId")
  private Long vehicleId;
  @Expose
  @SerializedName("enableNow")
  private Boolean enableNow;
  @Expose
  @SerializedName("security")
  private String security;
  @Expose
  @SerializedName("tokenNbr")
  private Integer tokenNbr;
  /**
   * The constructor does not fill this list; only setVehicleSynthesisList assigns it.
   */
  @Expose
  @SerializedName("syntheses")
  private List<SynthesisRecord> vehicleSynthesisList;
  @Expose
  @SerializedName("singleShotSecurity")
  private Boolean singleShotSecurity;

  /**
   * Every field is a boxed type or a reference. A null request therefore leaves all of them null,
   * and default Gson output becomes an empty object unless syntheses is set later.
   */
  public OtaKeyRequestBody(OtaKeyRequest otaKeyRequest) {
    if (otaKeyRequest != null) {
      this.beginDate = otaKeyRequest.getBeginDate();
      this.endDate = otaKeyRequest.getEndDate();
      this.extId = otaKeyRequest.getExtId();
      this.otaId = otaKeyRequest.getOtaId();
      this.vehicleExtId = otaKeyRequest.getVehicleExtId();
      this.vehicleId = otaKeyRequest.getVehicleId();
      this.enableNow = otaKeyRequest.isEnableNow();
      this.security = otaKeyRequest.getSecurity();
      this.tokenNbr = otaKeyRequest.getTokenNbr();
      this.singleShotSecurity = otaKeyRequest.isSingleShotSecurity();
    }
  }

  // --- getters & setters ---

  public final String getExtId() {
    return extId;
  }

  public final Long getOtaId() {
    return otaId;
  }

  public final void setVehicleSynthesisList(List<SynthesisRecord> vehicleSynthesisList) {
    this.vehicleSynthesisList = vehicleSynthesisList;
  }
}
