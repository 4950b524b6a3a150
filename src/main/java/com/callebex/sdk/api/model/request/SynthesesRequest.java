/*
 * Pairs a list of synthesis records with the key they belong to. The JSON key syntheses holds the
 * list and id holds otaKeyId, and each is filled by its own setter.
 */
package com.callebex.sdk.api.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.model.data.SynthesisRecord;

import java.util.List;

public class SynthesesRequest {

  @Expose
  @SerializedName("syntheses")
  private List<SynthesisRecord> vehicleSynthesisList;

  /**
   * otaKeyId is a boxed Long, so the id key is left out of default Gson output until setOtaKeyId
   * is called with a value.
   */
  @SerializedName("id")
  @Expose
  private Long otaKeyId;

  public final void setVehicleSynthesisList(List<SynthesisRecord> vehicleSynthesisList) {
    this.vehicleSynthesisList = vehicleSynthesisList;
  }

  /**
   * @param otaKeyId
   * The otaKeyId
   */
  public final void setOtaKeyId(Long otaKeyId) {
    this.otaKeyId = otaKeyId;
  }
}
