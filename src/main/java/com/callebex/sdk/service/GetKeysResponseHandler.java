package com.callebex.sdk.service;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.dao.KeyStore;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the key-list response. A null or empty list wipes local keys on the calling thread; any
 * other list is synced on the service executor.
 */
final class GetKeysResponseHandler implements ApiCallback {

    final CalleBexService2 service;
    final GetKeysCallback keysCallback;

    GetKeysResponseHandler(CalleBexService2 service, GetKeysCallback callback) { this.service = service; keysCallback = callback; }

    public final void onSuccess(Object response) {
        List apiKeyList = (List) response;

        if (apiKeyList == null || apiKeyList.isEmpty()) {
            // No keys returned: remove every locally stored key
            CalleBexService2.beginKeyUpdate(service);

            List<Key> keyList = new Select().from(Key.class).execute();
            if (keyList != null && !keyList.isEmpty()) {
                for (Key key : keyList) {
                    KeyStore.deleteKey(key);
                }
            }

            CalleBexService2.clearActiveKey(service);

            if (keysCallback != null) {
                // The caller gets an empty list, never null. It is called directly here, not
                // posted to the main handler.
                keysCallback.onGetKeys(new ArrayList());
            }
            return;
        }

        // The callback for a non-empty list fires later, from KeyListSyncTask.
        CalleBexService2.getExecutor(service).execute(new KeyListSyncTask(this, apiKeyList));
    }

    public final void onError(HttpStatus httpStatus, ApiCode apiCode) {
        CalleBexService2.handleApiFailure(service, keysCallback, httpStatus, apiCode);
    }

}
