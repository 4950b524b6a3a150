/*
 * Declares the contract an SDK host application fulfils. Each service part (Api, Nfc, Ble, Core)
 * has a plain getter and a ServiceStateCallback variant. setOnListenService registers a listener
 * for the service's state.
 */
package com.callebex.sdk;

import com.callebex.sdk.service.Api;
import com.callebex.sdk.service.Ble;
import com.callebex.sdk.service.Core;
import com.callebex.sdk.service.Nfc;
import com.callebex.sdk.service.core.callback.ServiceStateCallback;

/**
 * What an application of the SDK offers: the service's parts, null until it is bound, or through
 * a callback once it is ready.
 */
public interface ICalleBexApplication {

    void setOnListenService(ServiceStateCallback serviceStateCallback);

    Api getApi();

    Nfc getNfc();

    Ble getBle();

    Core getCore();

    void getApi(ServiceStateCallback serviceStateCallback);

    void getNfc(ServiceStateCallback serviceStateCallback);

    void getBle(ServiceStateCallback serviceStateCallback);

    void getCore(ServiceStateCallback serviceStateCallback);
}
