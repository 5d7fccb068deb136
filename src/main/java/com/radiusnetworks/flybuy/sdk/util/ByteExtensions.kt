package com.radiusnetworks.flybuy.sdk.util

import java.nio.ByteBuffer
import java.util.UUID

/** The 8 big-endian bytes of this value. */
fun Long.toByteArray(): ByteArray = ByteBuffer.allocate(8).putLong(this).array()

/** The 4 big-endian bytes of this value. */
fun Int.toByteArray(): ByteArray = ByteBuffer.allocate(4).putInt(this).array()

/** The 16 bytes of this UUID, most significant first. */
fun UUID.toByteArray(): ByteArray =
    ByteBuffer.allocate(16).putLong(mostSignificantBits).putLong(leastSignificantBits).array()

/** The big-endian int in the 4 bytes from index. */
fun ByteArray.getIntAt(index: Int): Int = ByteBuffer.wrap(this, index, 4).int

/** The big-endian long in the 8 bytes from index. */
fun ByteArray.getLongAt(index: Int): Long = ByteBuffer.wrap(this, index, 8).long
