/*
 * Getter and setter pair for a Notification, matching KeycoreApplication's accessors.
 */
package com.callebex.sdk;

import android.app.Notification;

/**
 * The notification the SDK's service shows.
 */
public interface OtaNotificationInterface {

    Notification getNotification();

    void setNotification(Notification notification);
}
