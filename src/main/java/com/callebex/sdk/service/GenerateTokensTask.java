/*
 * Runs on the executor after a token reply: it stores the tokens on the key, rereads the active
 * key and gives it to the service, then posts the converted key to onTokensUpdated on the main
 * handler.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.core.converter.KeyConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.store.ActiveKeyStore;
import com.callebex.sdk.database.dao.KeyRepository;

final class GenerateTokensTask implements Runnable {

    final GenerateTokensApiCallback owner;
    private OtaKey otaKey;

    GenerateTokensTask(GenerateTokensApiCallback owner, OtaKey otaKey) {
        this.owner = owner;
        this.otaKey = otaKey;
    }

    @Override
    public final void run() {
        CalleBexService.prepareKeyCache(owner.service);
        // Tokens are stored before the active key is reread, so setActiveKey sees the new tokens
        // when this is the active key.
        final Key key = KeyRepository.updateTokens(otaKey);

        CalleBexService.beginKeyUpdate(owner.service);
        Key activeKey = ActiveKeyStore.getActiveKey();
        CalleBexService.setActiveKey(owner.service, activeKey);

        // The key is final so the posted Runnable can capture it; onTokensUpdated runs only after
        // all storage work above, and callback must be non-null because it is called directly.
        CalleBexService.getMainHandler(owner.service).post(new Runnable() {
            @Override
            public final void run() {
                owner.callback.onTokensUpdated(KeyConverter.convert(key));
            }
        });
    }
}
