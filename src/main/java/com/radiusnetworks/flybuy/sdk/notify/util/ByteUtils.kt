package com.radiusnetworks.flybuy.sdk.notify.util

// Reads at most the first four bytes as a little-endian int
internal fun ByteArray.toIntLittleEndian(): Int {
    // An empty array gives 0. For [0x01, 0x02], 0x01 + (0x02 shl 8) = 513.
    var result = 0
    var i = 0
    for (b in this) {
        // i is incremented in the test, so the shift uses i - 1 (0, 8, 16, 24). Bytes after the
        // fourth are ignored.
        if (i++ < 4) {
            // Masking with 0xFF keeps negative bytes unsigned. A fourth byte of 0x80 or more makes
            // the result negative.
            result += (b.toInt() and 0xFF) shl 8 * (i - 1)
        }
    }
    return result
}
