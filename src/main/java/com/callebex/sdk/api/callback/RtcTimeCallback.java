/*
 * Accepts an RtcTimeResult with a non-null rtcTime and passes that text to onSuccess unchanged. A
 * null field or a value of another type returns false.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.model.response.RtcTimeResult;

/**
 * Retrofit callback of an RTC time request: the RTC answer, or the failure.
 */
public abstract class RtcTimeCallback<T> extends BaseCallback<T> {

    @Override
    final boolean deliver(Object value) {
        String rtcTime = value instanceof RtcTimeResult ? ((RtcTimeResult) value).getRtcTime() : null;
        if (rtcTime != null) {
            onSuccess(rtcTime);
        }
        return rtcTime != null;
    }

    public abstract void onSuccess(String rtcTime);
}
