/*
 * Runs on the executor after an enableKey reply: it stores the updated key, rereads the active key
 * and hands it to the service, then posts the converted key to onEnableKey on the main handler.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.core.converter.KeyConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.store.ActiveKeyStore;
import com.callebex.sdk.database.dao.KeyRepository;

final class EnableKeyTask implements Runnable {

    final EnableKeyApiCallback owner;
    private OtaKey otaKey;

    EnableKeyTask(EnableKeyApiCallback owner, OtaKey otaKey) {
        this.owner = owner;
        this.otaKey = otaKey;
    }

    @Override
    public final void run() {
        CalleBexService.prepareKeyCache(owner.service);
        final Key key = KeyRepository.updateKey(otaKey);

        // The active key is read only after updateKey, so if the updated key is the active one the
        // service receives its new state.
        CalleBexService.beginKeyUpdate(owner.service);
        Key activeKey = ActiveKeyStore.getActiveKey();
        CalleBexService.setActiveKey(owner.service, activeKey);

        // callback is called with no null check, so it must be non-null.
        CalleBexService.getMainHandler(owner.service).post(new Runnable() {
            @Override
            public final void run() {
                owner.callback.onEnableKey(KeyConverter.convert(key));
            }
        });
    }
}
