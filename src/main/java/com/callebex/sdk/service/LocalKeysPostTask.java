/*
 * Delivers a loaded key list to the loader of its LocalKeysLoadTask; it is posted only when that
 * loader is non-null.
 */
package com.callebex.sdk.service;

import java.util.List;

final class LocalKeysPostTask implements Runnable {

    private LocalKeysLoadTask owner;
    private List localKeys;

    LocalKeysPostTask(LocalKeysLoadTask owner, List localKeys) {
        this.owner = owner;
        this.localKeys = localKeys;
    }

    @Override
    public final void run() {
        owner.loader.onDataLoaded(localKeys);
    }
}
