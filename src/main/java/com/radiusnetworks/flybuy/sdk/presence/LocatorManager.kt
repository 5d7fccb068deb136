package com.radiusnetworks.flybuy.sdk.presence

import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import java.util.UUID

/** Makes locators for one presence UUID and holds the one that runs. */
internal class LocatorManager(val presenceUUID: UUID, val presenceListener: PresenceListener) {
    var active: PresenceLocator? = null

    /** An 8-byte identifier and a payload of at most 32 bytes give a locator; else the error. */
    fun createLocatorWithIdentifier(
        presenceIdentifier: ByteArray,
        payload: String?,
        callback: (PresenceLocator?, SdkError?) -> Unit
    ) {
        when {
            presenceIdentifier.size != 8 ->
                callback(null, PresenceError(PresenceErrorType.INVALID_PRESENCE_IDENTIFIER_LENGTH))
            (payload?.toByteArray(Charsets.UTF_8)?.size ?: 0) > 32 ->
                callback(null, PresenceError(PresenceErrorType.INVALID_PAYLOAD_LENGTH))
            else -> callback(PresenceLocator(presenceUUID, presenceIdentifier, payload ?: ""), null)
        }
    }
}
