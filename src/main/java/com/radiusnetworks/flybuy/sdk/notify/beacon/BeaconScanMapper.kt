package com.radiusnetworks.flybuy.sdk.notify.beacon

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import com.radiusnetworks.flybuy.sdk.data.beacons.BeaconIdentifiers
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyBeaconRegion
import com.radiusnetworks.flybuy.sdk.notify.util.toIntLittleEndian
import java.nio.ByteBuffer
import java.util.UUID

private const val BEACON_IN_A_BLOCK_COMPANY_ID = 76

fun NotifyBeaconRegion.toScanFilter(): ScanFilter {
    val builder = ScanFilter.Builder()

    /*
          Byte Map:

          0-1: Prefix, not matched
          2-17: UUID
          18-19: Major, matched only if set
          20-21: Minor, matched only if set
          22: Measured power, not matched
     */
    val data = byteArrayOf(
        0x00, //0
        0x00, //1
        0x00, //2 UUID start
        0x00, //3
        0x00, //4
        0x00, //5
        0x00, //6
        0x00, //7
        0x00, //8
        0x00, //9
        0x00, //10
        0x00, //11
        0x00, //12
        0x00, //13
        0x00, //14
        0x00, //15
        0x00, //16
        0x00, //17 UUID end
        0x00, //18 Major
        0x00, //19
        0x00, //20 Minor
        0x00, //21
        0x00 //22 Measured power
    )

    val mask = byteArrayOf(
        0x00, //0 don't mask
        0x00, //1 don't mask
        0xFF.toByte(), //2-17 mask UUID bytes
        0xFF.toByte(), //3
        0xFF.toByte(), //4
        0xFF.toByte(), //5
        0xFF.toByte(), //6
        0xFF.toByte(), //7
        0xFF.toByte(), //8
        0xFF.toByte(), //9
        0xFF.toByte(), //10
        0xFF.toByte(), //11
        0xFF.toByte(), //12
        0xFF.toByte(), //13
        0xFF.toByte(), //14
        0xFF.toByte(), //15
        0xFF.toByte(), //16
        0xFF.toByte(), //17
        0x00, //18
        0x00, //19
        0x00, //20
        0x00, //21
        0x00 //22
    )

    // write the UUID bytes
    // ByteBuffer is big-endian by default, so the most significant UUID byte lands at data[2].
    val byteBuffer: ByteBuffer = ByteBuffer.wrap(ByteArray(16))
    byteBuffer.putLong(uuid.mostSignificantBits)
    byteBuffer.putLong(uuid.leastSignificantBits)
    val uuidBytes: ByteArray = byteBuffer.array()
    System.arraycopy(uuidBytes, 0, data, 2, 16)

    // update the Major bytes if they are set
    major?.let{
        // The high byte goes first. For example, major 1000 gives data[18]=3 and data[19]=232
        // (stored as -24). Above 65535, toByte drops the upper bits.
        data[18] = (it / 256).toByte()
        data[19] = (it % 256).toByte()
        mask[18] = 0xFF.toByte()
        mask[19] = 0xFF.toByte()
    }

    // update the Minor bytes if they are set
    minor?.let{
        // Same layout as major. For example, minor 300 gives 1 and 44.
        data[20] = (it / 256).toByte()
        data[21] = (it % 256).toByte()
        mask[20] = 0xFF.toByte()
        mask[21] = 0xFF.toByte()
    }

    // Bytes whose mask is 0 are not compared: the prefix, measured power, and major or minor when
    // they are unset.
    builder.setManufacturerData(
        BEACON_IN_A_BLOCK_COMPANY_ID,
        data,
        mask
    )
    return builder.build()
}

fun ScanResult.parseBeaconIdentifiers(): BeaconIdentifiers? {
    // Only the manufacturer entry under the beacon company ID is read.
    val manufacturerData =
        this.scanRecord?.getManufacturerSpecificData(BEACON_IN_A_BLOCK_COMPANY_ID)
    // 23 bytes are needed to read index 22. Shorter records give null.
    if (manufacturerData != null && manufacturerData.size >= 23) {
        val uuid = run {
            val uuidBytes = ByteArray(16)
            System.arraycopy(manufacturerData, 2, uuidBytes, 0, 16)

            val uuidByteBuffer = ByteBuffer.wrap(uuidBytes)

            // Convert the byte buffer to a UUID
            val uuidMostSigBits = uuidByteBuffer.getLong()
            val uuidLeastSigBits = uuidByteBuffer.getLong()
            UUID(uuidMostSigBits, uuidLeastSigBits)
        }

        val major = byteArrayOf(manufacturerData[19], manufacturerData[18]).toIntLittleEndian()

        val minor = byteArrayOf(manufacturerData[21], manufacturerData[20]).toIntLittleEndian()

        val measuredPower = manufacturerData[22]

        return BeaconIdentifiers(
            uuid = uuid,
            major = major,
            minor = minor,
            measuredPower = measuredPower
        )
    } else {
        return null
    }
}
