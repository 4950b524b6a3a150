/*
 * Base of the API result callbacks; each subinterface adds its own success method beside
 * onApiError.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * What every API call's callback hears when the call fails.
 */
public interface ApiErrorCallback {
    void onApiError(HttpStatus httpStatus, ApiCode apiCode);
}
