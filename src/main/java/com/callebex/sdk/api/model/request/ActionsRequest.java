/*
 * Wraps a list of ActionLog entries under the JSON key actions so they go out in one request body.
 * setActions stores the given list as is, with no copy.
 */
package com.callebex.sdk.api.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.model.data.ActionLog;

import java.util.List;

public class ActionsRequest {
  @Expose
  @SerializedName("actions")
  private List<ActionLog> actions;

  public final void setActions(List<ActionLog> actions) {
    this.actions = actions;
  }
}
