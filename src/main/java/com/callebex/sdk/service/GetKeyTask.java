/*
 * Runs on the executor after a getKey reply: it builds the local key from the response through
 * KeyRepository and, when a callback was given, posts the converted key to onGetKey on the main
 * handler.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.core.converter.KeyConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.dao.KeyRepository;

final class GetKeyTask implements Runnable {

    final GetKeyApiCallback owner;
    private OtaKey otaKey;

    GetKeyTask(GetKeyApiCallback owner, OtaKey otaKey) {
        this.owner = owner;
        this.otaKey = otaKey;
    }

    @Override
    public final void run() {
        CalleBexService.prepareKeyCache(owner.service);
        final Key key = KeyRepository.fromResponse(otaKey);
        // A null callback skips only the post; fromResponse has already run.
        if (owner.callback != null) {
            CalleBexService.getMainHandler(owner.service).post(new Runnable() {
                @Override
                public final void run() {
                    owner.callback.onGetKey(KeyConverter.convert(key));
                }
            });
        }
    }
}
