/*
 * Callback that hands over the CalleBexService instance once it can be used.
 */
package com.callebex.sdk.service.core.callback;

import com.callebex.sdk.service.CalleBexService;

/**
 * Called once the service is bound and ready.
 */
public interface ServiceStateCallback {
    void onServiceReady(CalleBexService service);
}
