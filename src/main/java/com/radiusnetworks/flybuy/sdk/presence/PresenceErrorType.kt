/*
 * Lists the failure kinds the presence code reports, each carrying a fixed human-readable message.
 */
package com.radiusnetworks.flybuy.sdk.presence

enum class PresenceErrorType(val description: String) {
    /**
     * The 8 matches the identifier slot, bytes 8-15, of PresenceLocator.advertisingBytes.
     */
    INVALID_PRESENCE_IDENTIFIER_LENGTH("Invalid presence identifier length. Expecting length of 8."),

    INVALID_PAYLOAD_LENGTH("Invalid payload length. Cannot exceed 32 bytes."),

    FAILED_TO_START_ADVERTISING("Failed to start advertising."),

    LOCATOR_ALREADY_STARTED("Cannot start multiple locators."),

    LOCATOR_NOT_STARTED("Presence Locator was never started."),

    BLUETOOTH_IS_DISABLED("Bluetooth is disabled"),

    BLE_UNSUPPORTED("This devices does not support Bluetooth LE."),

    BLUETOOTH_INSUFFICIENT_PERMISSION("Insufficient Bluetooth permissions.");
}
