/*
 * Names two notification events: a notification triggered and a notification clicked.
 */
package com.radiusnetworks.flybuy.sdk.notify.model;

public enum NotificationEventType {
    notification_triggered,
    notification_clicked;

    NotificationEventType() {
    }
}
