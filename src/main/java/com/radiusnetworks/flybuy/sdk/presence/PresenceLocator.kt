/*
 * Describes one presence beacon and derives from it a 20-byte advertisement and the GATT UUIDs it
 * is served under. The advertisement and UUIDs are lazy, so each is computed from the constructor
 * values on first read and then cached. Equality and hashing compare the identifier array by
 * content, and they leave out the listener.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.text.TextUtils
import com.radiusnetworks.flybuy.sdk.util.getIntAt
import com.radiusnetworks.flybuy.sdk.util.getLongAt
import com.radiusnetworks.flybuy.sdk.util.toByteArray
import java.util.UUID

data class PresenceLocator(
    val presenceUUID: UUID,
    val presenceIdentifier: ByteArray,
    val payload: String = "",
    internal val referenceRssi: Int = -70
) {

    var listener: LocatorListener? = null

    /**
     * Written as bytes 18-19; since advertisingBytes is cached, a change here after its first read
     * is not seen.
     */
    private var minor: Int = 0x0000

    private val presenceNamespace: ByteArray by lazy {
        presenceUUID.mostSignificantBits.toByteArray()
    }

    private val major: Int by lazy {
        // Any non-empty payload gives major 2, so bytes 16-17 become 0x00 0x02; an empty payload
        // gives 0x00 0x00.
        if (!TextUtils.isEmpty(payload)) 0x0002 else 0x0000
    }

    internal val gattUUID: UUID by lazy {
        presenceUUID
    }

    // Layout: namespace (bytes 0-7), identifier (8-15), major (16-17), minor (18-19)
    internal val advertisingBytes: ByteArray by lazy {
        val bytes = ByteArray(20)

        presenceNamespace.copyInto(bytes, 0)

        presenceIdentifier.copyInto(bytes, 8)

        bytes[16] = (0xFF and (major shr 8)).toByte()
        bytes[17] = (0xFF and major).toByte()
        bytes[18] = (0xFF and (minor shr 8)).toByte()
        bytes[19] = (0xFF and minor).toByte()

        bytes
    }

    // GATT UUID with its leading 32-bit value incremented by 1
    internal val identifierCharUUID: UUID by lazy {
        val array = gattUUID.toByteArray()
        // Example: a leading value of 0x12345678 becomes 0x12345679; Int addition wraps, so
        // 0xFFFFFFFF becomes 0.
        val leadingBytes = (array.getIntAt(0) + 0x00000001).toByteArray()
        for (i in 0..3) {
            array[i] = leadingBytes[i]
        }

        UUID(array.getLongAt(0), array.getLongAt(8))
    }

    // GATT UUID with its leading 32-bit value incremented by 2
    internal val payloadCharUUID: UUID by lazy {
        val array = gattUUID.toByteArray()
        val leadingBytes = (array.getIntAt(0) + 0x00000002).toByteArray()
        for (i in 0..3) {
            array[i] = leadingBytes[i]
        }

        UUID(array.getLongAt(0), array.getLongAt(8))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as PresenceLocator

        if (presenceUUID != other.presenceUUID) return false
        // Arrays compare by reference by default, so content is compared here and in hashCode to
        // keep locators with equal identifiers equal.
        if (!presenceIdentifier.contentEquals(other.presenceIdentifier)) return false
        if (payload != other.payload) return false
        if (referenceRssi != other.referenceRssi) return false

        return true
    }

    override fun hashCode(): Int {
        var result = presenceUUID.hashCode()
        result = 31 * result + presenceIdentifier.contentHashCode()
        result = 31 * result + payload.hashCode()
        result = 31 * result + referenceRssi
        return result
    }
}
