package com.radiusnetworks.flybuy.sdk.notify.room.domain

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

// True when the current time lies between the start of startDay and the end of endDay
fun Campaign.isActive(): Boolean {
    // Uses the device's local zone and clock. An unparseable day throws DateTimeParseException.
    val now = LocalDateTime.now()

    val startDate = LocalDate.parse(startDay).atTime(LocalTime.MIN)
    val endDate = LocalDate.parse(endDay).atTime(LocalTime.MAX)

    // The bounds are strict. Exactly midnight at the start of startDay is not yet active.
    // LocalTime.MAX ends the window at 23:59:59.999999999.
    return now.isAfter(startDate) && now.isBefore(endDate)
}
