/*
 * Holds one reusable compiled statement that sets isDeferred to 1 for each campaign whose
 * deferOnPickup is 1.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class MarkDeferredStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override fun createQuery(): String =
        "UPDATE campaigns SET isDeferred = 1 WHERE deferOnPickup == 1"
}
