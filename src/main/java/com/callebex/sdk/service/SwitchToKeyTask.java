/*
 * Background job that makes a stored key the active one. It looks the key up by OtaId. Only if the
 * key exists and is enabled does it unmark and save the previous active key, mark and save the new
 * one, and install it in the service. A missing or disabled key is logged and leaves the active
 * key as it was. When a callback is set, it reports key usage and posts the result, possibly null,
 * to the main handler.
 */
package com.callebex.sdk.service;

import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.dao.KeyStore;
import com.callebex.sdk.database.store.ActiveKeyStore;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.response.OtaKey;

final class SwitchToKeyTask implements Runnable {

    private CalleBexService service;
    private OtaKey otaKey;
    final SwitchToKeyCallback callback;

    SwitchToKeyTask(CalleBexService act, OtaKey oK, SwitchToKeyCallback listener) {
        service = act; otaKey = oK; callback = listener;
    }

    @Override
    public void run() {
        CalleBexService.beginKeyUpdate(service);
        Key switchKey = KeyStore.findKey(otaKey.getOtaId(), null);

        if (switchKey != null && switchKey.isEnabled()) {
            Key activeKey = ActiveKeyStore.getActiveKey();

            if (activeKey != null) {
                activeKey.setActive(false);
                activeKey.save();
            }

            switchKey.setActive(true);
            switchKey.save();
        } else { switchKey = null; }

        if (switchKey == null) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "Key has not been found or is not yet enabled!");
        } else {
            // The old key is cleared from the service before the new one is set.
            if (CalleBexService.currentKey(service) != null) {
                CalleBexService.clearActiveKey(service);
            }

            CalleBexService.setActiveKey(service, switchKey);
        }

        if (callback != null) {
            CalleBexService.reportKeyUsage(service, "switchToKey", "OtaId:" + otaKey.getOtaId(),
                    CalleBexService.UsageSource.EXTERNAL, "onKeyUsed", "",
                    (CalleBexService.currentKey(service) != null));

            CalleBexService.getMainHandler(service).post(new SwitchKeyNotifier(this, switchKey));
        }
    }

}
