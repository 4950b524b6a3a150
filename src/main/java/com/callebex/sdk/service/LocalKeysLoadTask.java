/*
 * Loads the local keys through the service on whatever thread runs this task, then hands the list
 * to the loader through a LocalKeysPostTask posted on the main handler.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.object.response.OtaKey;

import java.util.List;

final class LocalKeysLoadTask implements Runnable {

    private CalleBexService service;
    final DataLoader loader;

    LocalKeysLoadTask(CalleBexService service, DataLoader loader) {
        this.service = service;
        this.loader = loader;
    }

    @Override
    public final void run() {
        List<OtaKey> localKeys = service.getLocalKeys();

        // With a null loader the keys are still loaded but not delivered.
        if (loader != null) {
            CalleBexService.getMainHandler(service).post(new LocalKeysPostTask(this, localKeys));
        }
    }
}
