/*
 * Handles the server's key list. A null or empty list deletes every locally stored key, clears the
 * active key and gives the callback an empty list. A non-empty list is passed to KeyListSyncTask
 * on the service's executor, which saves it and reports back. Failures go to the service's shared
 * API failure handler.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.dao.KeyStore;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.util.ArrayList;
import java.util.List;

final class GetKeysResponseHandler implements ApiCallback<List<OtaKey>> {

    final CalleBexService service;
    final GetKeysCallback keysCallback;

    GetKeysResponseHandler(CalleBexService service, GetKeysCallback callback) { this.service = service; keysCallback = callback; }

    public final void onSuccess(List<OtaKey> apiKeyList) {
        if (apiKeyList == null || apiKeyList.isEmpty()) {
            // No keys returned: remove every locally stored key
            CalleBexService.beginKeyUpdate(service);

            List<Key> keyList = new Select().from(Key.class).execute();
            if (keyList != null && !keyList.isEmpty()) {
                for (Key key : keyList) {
                    KeyStore.deleteKey(key);
                }
            }

            CalleBexService.clearActiveKey(service);

            if (keysCallback != null) {
                // This callback is called directly on the thread that delivered the response; the
                // sync path instead posts its callback through the main handler.
                keysCallback.onGetKeys(new ArrayList());
            }
            return;
        }

        // Saving runs on the executor, off this thread. The callback fires later, from
        // KeyListSyncTask.
        CalleBexService.getExecutor(service).execute(new KeyListSyncTask(this, apiKeyList));
    }

    public final void onFailure(HttpStatus httpStatus, ApiCode apiCode) {
        CalleBexService.handleApiFailure(service, keysCallback, httpStatus, apiCode);
    }

}
