/*
 * Background job that stores a fetched key list. It drops the service's current key if that key's
 * OtaId is no longer found in the store, then posts the saved keys, converted for the caller, to
 * the main handler.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.core.converter.KeyConverter;
import com.callebex.sdk.database.dao.KeyRepository;
import com.callebex.sdk.database.dao.KeyStore;

import java.util.List;

final class KeyListSyncTask implements Runnable {

    private List keys;
    final GetKeysResponseHandler handler;

    KeyListSyncTask(GetKeysResponseHandler handler, List keys) { this.handler = handler; this.keys = keys; }

    public final void run() {
        CalleBexService.prepareKeyCache(handler.service);
        // The callback receives savedKeys, not the raw input list.
        final List savedKeys = KeyRepository.saveKeys(keys);

        // Drop the current key if it no longer exists after the sync
        if (CalleBexService.currentKey(handler.service) != null) {
            CalleBexService.beginKeyUpdate(handler.service);

            // The lookup passes null as its second argument, the same as SwitchToKeyTask's lookup
            // by OtaId.
            if (KeyStore.findKey(CalleBexService.currentKey(handler.service).getOtaId(), null) == null) {
                CalleBexService.clearActiveKey(handler.service);
            }
        }

        if (handler.keysCallback != null) {
            CalleBexService.getMainHandler(handler.service).post(new Runnable() {

                public void run() {
                    handler.keysCallback.onGetKeys(KeyConverter.toCalleBex(savedKeys));
                }

            });
        }

    }

}
