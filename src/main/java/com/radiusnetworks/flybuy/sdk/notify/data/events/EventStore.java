/*
 * Accepts Event records for storage through a single insert method.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.events;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event;

public interface EventStore {
    Object insert(Event event);
}
