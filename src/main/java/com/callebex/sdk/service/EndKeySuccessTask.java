/*
 * Runs after a key has been ended: it finds the stored key by its id and external id, deletes it
 * if found, and posts the callback to the main handler with the converted key. The store work
 * stays on the thread that runs this task, and only the callback moves to the main thread.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.core.converter.KeyConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.dao.KeyStore;

/**
 * Removes the ended key from the local store, then reports it through the main handler.
 */
final class EndKeySuccessTask implements Runnable {

    private EndKeyTask owner;
    private OtaKey otaKey;

    EndKeySuccessTask(EndKeyTask owner, OtaKey otaKey) {
        this.owner = owner;
        this.otaKey = otaKey;
    }

    @Override
    public final void run() {
        CalleBexService.beginKeyUpdate(owner.service);
        final Key key = KeyStore.findKey(otaKey.getOtaId(), otaKey.getExtId());
        // A missing stored key is not an error; the callback below still fires.
        if (key != null)
            KeyStore.deleteKey(key);
        if (owner.callback != null) {
            CalleBexService.getMainHandler(owner.service).post(new Runnable() {
                @Override
                public final void run() {
                    // key is null when nothing matched, and that null is what convert receives.
                    owner.callback.onEndKey(KeyConverter.convert(key));
                }
            });
        }
    }
}
