/*
 * Background job that saves one updated key. If the saved key has the same OtaId as the active
 * key, it re-installs the active key in the service. It then posts the converted saved key to the
 * main handler for the update callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.core.converter.KeyConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.dao.KeyRepository;
import com.callebex.sdk.database.store.ActiveKeyStore;

final class UpdateKeyTask implements Runnable {

    final UpdateKeyResponseHandler handler;
    private OtaKey response;

    UpdateKeyTask(UpdateKeyResponseHandler act, OtaKey key) { handler = act; response = key; }

    public final void run() {
        CalleBexService.prepareKeyCache(handler.service);

        final Key key = KeyRepository.saveKey(response);

        CalleBexService.beginKeyUpdate(handler.service);

        // Refresh the active key if it is the one that was updated
        final Key activeKey = ActiveKeyStore.getActiveKey();
        // A null saved key skips the refresh, but the callback is still posted either way.
        if (activeKey != null && key != null && key.getOtaId().equals(activeKey.getOtaId())) {
            CalleBexService.setActiveKey(handler.service, activeKey);
        }

        // The callback runs on the main handler, not on this executor thread.
        CalleBexService.getMainHandler(handler.service).post(new Runnable() {

            public void run() {
                handler.updateCallback.onUpdateKey(KeyConverter.convert(key));
            }

        });

    }

}
