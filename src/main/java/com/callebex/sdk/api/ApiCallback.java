/*
 * Two-way result listener: a typed value on success, or the HTTP status with the API code on
 * failure.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

/**
 * Result of a KeycoreApi call, delivered on the main looper.
 */
public interface ApiCallback<T> {

    /**
     * @param value the result; null for Void results
     */
    void onSuccess(T value);

    void onFailure(HttpStatus http, ApiCode code);
}
