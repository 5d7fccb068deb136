/*
 * Holds a notification's title, message and optional string map, and turns them into an Android
 * Parcel and back. writeToParcel writes the title, the message, a presence flag, then a size and
 * key/value pairs. The Parcel constructor reads the same values in the same order. CREATOR sends
 * rebuilding through ParcelCreator to that constructor.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.os.Parcel
import android.os.Parcelable

import java.util.LinkedHashMap

/**
 * This class has been deprecated in Notify.
 */
@Deprecated("This class has been deprecated in Notify.")
data class NotificationInfo(
    val title: String,
    val message: String,
    val data: Map<String, String>? = null
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString() as String,
        source.readString() as String,
        if (source.readInt() == 0) null else {
            val size = source.readInt()
            // LinkedHashMap keeps the pairs in the order they were written.
            val map = LinkedHashMap<String?, String?>(size)
            for (i in 0 until size) {
                map[source.readString()] = source.readString()
            }
            @Suppress("UNCHECKED_CAST")
            map as Map<String, String>
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        // The flag tells a null map from an empty one: an empty map writes 1 then 0.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            data.forEach { entry ->
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationInfo> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<NotificationInfo> {
        override fun createFromParcel(source: Parcel): NotificationInfo {
            return NotificationInfo(source)
        }

        override fun newArray(size: Int): Array<NotificationInfo?> {
            return arrayOfNulls(size)
        }

    }


}
