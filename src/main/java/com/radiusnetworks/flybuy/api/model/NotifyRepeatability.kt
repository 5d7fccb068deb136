package com.radiusnetworks.flybuy.api.model

/** How often a Notify campaign may notify: once a day, or once ever. */
enum class NotifyRepeatability {
    daily,
    once
}
