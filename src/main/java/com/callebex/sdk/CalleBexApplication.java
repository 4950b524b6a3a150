/*
 * Binds the application process to CalleBexService and hands the bound service out as its Api,
 * Nfc, Ble and Core facades. onCreate binds only in the app's main process. When the connection
 * arrives, the service instance is stored, isBounded is set and the queued ServiceStateCallback
 * listeners are flushed: each one is posted once to the main thread and then removed. The plain
 * getters return null until that first connection. The callback getters either queue the listener
 * or fire it at once if the service is already bound, and a disconnect clears the flag and binds
 * again.
 */
package com.callebex.sdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.Api;
import com.callebex.sdk.service.Ble;
import com.callebex.sdk.service.Core;
import com.callebex.sdk.service.Nfc;
import com.callebex.sdk.service.CalleBexService;
import com.callebex.sdk.service.core.callback.ServiceStateCallback;

import java.util.ArrayList;
import java.util.List;

public class CalleBexApplication extends KeycoreApplication implements ICalleBexApplication, OtaNotificationInterface {

    private static final String TAG = "CalleBexApplication";

    /**
     * Listener callbacks are posted through this main-looper handler, so onServiceReady always
     * runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CalleBexService mCalleBexService;
    /**
     * True between a successful connection and a disconnect; it decides whether a new listener is
     * queued or dispatched at once.
     */
    private boolean isBounded = false;
    /**
     * Pending one-shot listeners: dispatch removes each entry it posts, so a registration fires at
     * most once.
     */
    private ArrayList<ServiceStateCallback> serviceStateListeners = new ArrayList<>();

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // The cast throws ClassCastException when the binder belongs to another service;
                // the catch below logs that case.
                final CalleBexService.SekorBinder binder = (CalleBexService.SekorBinder) service;
                if (binder != null) {
                    OtaLogger.log(Log.INFO, TAG, "onServiceConnected()");
                    mCalleBexService = binder.getService();
                    isBounded = true;
                    dispatchServiceState();
                } else
                    OtaLogger.log(Log.ERROR, TAG, "onServiceConnected() but could not get service instance from IBinder.class");
            } catch (Exception e) {
                OtaLogger.log(Log.ERROR, TAG, "onServiceConnected() Binding another service ?");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            OtaLogger.log(Log.INFO, TAG, "Service has been disconnected, try to reconnect now...");
            // Clearing the flag makes later listeners queue until the rebind connects again.
            isBounded = false;
            boundService();
        }
    };


    @Override
    public void setOnListenService(ServiceStateCallback serviceStateCallback) {
        // A null listener is ignored, so it never enters the queue.
        if (serviceStateCallback == null)
            return;

        serviceStateListeners.add(serviceStateCallback);
        if (isBounded)
            dispatchServiceState();
    }

    private void dispatchServiceState() {
        // The loop walks a copy because entries are removed from the live list inside it. A null
        // entry stops the loop early and leaves the later listeners queued.
        for (ServiceStateCallback serviceCallback : (ArrayList<ServiceStateCallback>) serviceStateListeners.clone()) {
            if (serviceCallback == null)
                return;
            handler.post(() -> serviceCallback.onServiceReady(mCalleBexService));
            serviceStateListeners.remove(serviceCallback);
        }
    }

    private boolean isApplicationMainProcess() {
        String packageNames = getApplicationContext().getPackageName();
        int pid = android.os.Process.myPid();
        String processAppName = "";
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        // With no process information the process is assumed to be the main one, so binding still
        // happens.
        if (processInfos == null || processInfos.isEmpty()) return true;

        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            if (appProcess.pid == pid) {
                processAppName = appProcess.processName;
                break;
            }
        }

        // A secondary process, named for example "pkg:remote", fails this comparison. If the pid
        // is not listed, processAppName stays empty and the result is false.
        return packageNames.equalsIgnoreCase(processAppName);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Extra processes of the same app also run onCreate; they skip binding so that only the
        // main process connects.
        if (!isApplicationMainProcess()) {
            OtaLogger.log(Log.WARN, TAG, "CalleBexApplication detected non regular thread start, not binding again to service");
            return;
        }

        // A logging listener is queued first, so every successful first connection is logged.
        serviceStateListeners.add(calleBexService -> OtaLogger.log(Log.WARN, TAG, "onServiceReady()"));
        if (!isBounded)
            boundService();
        else
            dispatchServiceState();

    }

    private void boundService() {
        // BIND_AUTO_CREATE starts the service if it is not already running. The result arrives
        // asynchronously through mConnection.
        bindService(new Intent(this, CalleBexService.class),
                mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public Api getApi() {
        return getCalleBexService();
    }

    @Override
    public Nfc getNfc() {
        return getCalleBexService();
    }

    @Override
    public Ble getBle() {
        return getCalleBexService();
    }


    @Override
    public Core getCore() {
        return getCalleBexService();
    }

    /**
     * All four callback variants share one queue and deliver the same service instance.
     */
    @Override
    public void getApi(ServiceStateCallback serviceStateCallback) {
        setOnListenService(serviceStateCallback);
    }

    @Override
    public void getNfc(ServiceStateCallback serviceStateCallback) {
        setOnListenService(serviceStateCallback);
    }

    @Override
    public void getBle(ServiceStateCallback serviceStateCallback) {
        setOnListenService(serviceStateCallback);
    }

    @Override
    public void getCore(ServiceStateCallback serviceStateCallback) {
        setOnListenService(serviceStateCallback);
    }

    /**
     * Returns null, with an error log, when called before the first onServiceConnected. Callers
     * need the callback variants to wait for readiness.
     */
    private CalleBexService getCalleBexService() {
        if (mCalleBexService == null) {
            OtaLogger.log(Log.ERROR, TAG, "CalleBexService not yet ready...");
            return null;
        }
        return mCalleBexService;
    }

    @Override
    public Notification getNotification() {
        return super.getNotification();
    }

    @Override
    public void setNotification(Notification notification) {
        super.setNotification(notification);
    }

}
