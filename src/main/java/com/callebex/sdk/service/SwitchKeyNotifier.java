/*
 * Delivers a key switch result to the switch callback after converting the database key. The key
 * is null when the target was missing or disabled.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.core.converter.KeyConverter;
import com.callebex.sdk.database.Key;

final class SwitchKeyNotifier implements Runnable {

    private SwitchToKeyTask owner;
    private Key key;

    SwitchKeyNotifier(SwitchToKeyTask act, final Key result) {
        owner = act; key = result;
    }

    @Override
    public void run() {
        owner.callback.onKeySwitched(KeyConverter.convert(key));
    }

}
