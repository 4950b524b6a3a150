/*
 * Application subclass that initializes ActiveAndroid at startup and holds one Notification that
 * other code sets and reads back.
 */
package com.callebex.sdk;

import android.app.Application;
import android.app.Notification;

import com.activeandroid.ActiveAndroid;

/**
 * Base application of the SDK: opens the local store and keeps the service's notification.
 */
public class KeycoreApplication extends Application {

    private Notification notification;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any Activity or Service of the app is created, so the
        // local store is initialized before they use it.
        ActiveAndroid.initialize(this);
    }

    public Notification getNotification() {
        // Null until setNotification has been called.
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }
}
