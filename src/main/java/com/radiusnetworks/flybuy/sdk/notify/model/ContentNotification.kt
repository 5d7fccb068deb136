package com.radiusnetworks.flybuy.sdk.notify.model

/**
 * Title and body are both required, non-null notification text.
 */
data class ContentNotification(

    /**
     * Title to be displayed in the push notification
     */
    val title: String,

    /**
     * Body text to be displayed in the push notification
     */
    val body: String
)
