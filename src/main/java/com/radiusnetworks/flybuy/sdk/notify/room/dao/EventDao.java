/*
 * Synchronous access to stored events: read them all, insert one, or delete one by its guid
 * string.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event;

import java.util.List;

public interface EventDao {
    List<Event> getAll();

    void insert(Event event);

    void deleteById(String guid);
}
