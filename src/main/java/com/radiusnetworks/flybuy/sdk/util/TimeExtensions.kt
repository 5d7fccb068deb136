package com.radiusnetworks.flybuy.sdk.util

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/** True when this instant falls on today's date in the device's time zone. */
fun Instant.isToday(): Boolean =
    atZone(ZoneId.systemDefault()).toLocalDate() == LocalDate.now()
