/*
 * Holds one logged SDK action as a Gson-mapped record. Each field has @Expose and a
 * @SerializedName key, so a Gson set to honour @Expose writes it under that JSON name. The final
 * setters are the only way to fill the fields, and the class declares no getters, so the object is
 * built up and written out.
 */
package com.callebex.sdk.api.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class ActionLog {

  /**
   * logId and keyId are boxed Longs, so an unset value stays null. Default Gson output then drops
   * the key instead of sending 0.
   */
  @SerializedName("logId")
  @Expose
  private Long logId;

  @SerializedName("sender")
  @Expose
  private String sender;

  @SerializedName("keyId")
  @Expose
  private Long keyId;

  @SerializedName("datetime")
  @Expose
  private DateTime datetime;

  @SerializedName("method")
  @Expose
  private String method;

  @SerializedName("result")
  @Expose
  private String result;

  @SerializedName("notes")
  @Expose
  private String notes;

  /**
   * As a primitive, success defaults to false and is always written, even when setSuccess is never
   * called.
   */
  @SerializedName("success")
  @Expose
  private boolean success;

  @SerializedName("inputParams")
  @Expose
  private String inputParams;

  public final void setDatetime(DateTime datetime) {
    this.datetime = datetime;
  }

  public final void setSender(String sender) {
    this.sender = sender;
  }

  public final void setMethod(String method) {
    this.method = method;
  }

  public final void setInputParams(String inputParams) {
    this.inputParams = inputParams;
  }

  public final void setResult(String result) {
    this.result = result;
  }

  public final void setKeyId(Long keyId) {
    this.keyId = keyId;
  }

  public final void setNotes(String notes) {
    this.notes = notes;
  }

  public final void setSuccess(boolean success) {
    this.success = success;
  }

  public final void setLogId(Long logId) {
    this.logId = logId;
  }
}
