/*
 * Callback of getKeys: the whole list arrives in a single onGetKeys call, or onApiError on
 * failure.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

import java.util.List;

/**
 * Result of getKeys: the account's keys, as now stored locally.
 */
public interface GetKeysCallback extends ApiErrorCallback {
    void onGetKeys(List<OtaKey> keys);
}
