/*
 * Runs on the executor after a successful createKey reply: it prepares the key cache, stores the
 * returned key through KeyRepository, then posts the converted key to onCreateKey on the main
 * handler.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.core.converter.KeyConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.dao.KeyRepository;

final class CreateKeyTask implements Runnable {

    final CreateKeyApiCallback owner;
    private OtaKey otaKey;

    CreateKeyTask(CreateKeyApiCallback owner, OtaKey otaKey) {
        this.owner = owner;
        this.otaKey = otaKey;
    }

    @Override
    public final void run() {
        CalleBexService.prepareKeyCache(owner.service);
        final Key key = KeyRepository.createKey(otaKey);
        // The key is final so the posted Runnable can capture it; callback is called with no null
        // check, so it must be non-null.
        CalleBexService.getMainHandler(owner.service).post(new Runnable() {
            @Override
            public final void run() {
                owner.callback.onCreateKey(KeyConverter.convert(key));
            }
        });
    }
}
