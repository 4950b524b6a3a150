/*
 * Paging parameters sent as JSON page and size. Both are primitive ints, so an untouched instance
 * sends 0 for each.
 */
package com.callebex.sdk.api.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageRequest {
  @SerializedName("page")
  @Expose
  private int page;

  @SerializedName("size")
  @Expose
  private int size;

  // --- getters & setters ---

  public final int getPage() {
    return page;
  }

  public final void setPage(int page) {
    this.page = page;
  }

  public final int getSize() {
    return size;
  }

  public final void setSize(int size) {
    this.size = size;
  }
}
