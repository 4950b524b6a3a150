/*
 * Holds rtcTime exactly as sent. RtcTimeCallback succeeds only when it is non-null.
 */
package com.callebex.sdk.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of an RTC time request: the answer for the vehicle module, as hex text.
 */
public class RtcTimeResult {
    @Expose
    @SerializedName("rtcTime")
    private String rtcTime;

    public final String getRtcTime() {
        return rtcTime;
    }
}
