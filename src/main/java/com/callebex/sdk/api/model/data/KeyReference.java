/*
 * Pairs a key's numeric id with its external id as public Gson-mapped fields, accessed directly
 * with no accessors.
 */
package com.callebex.sdk.api.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KeyReference {
  @Expose
  @SerializedName("id")
  public long id;

  @SerializedName("extId")
  @Expose
  public String extId;

}
