package com.radiusnetworks.flybuy.api.model

/** An analytics event as uploaded to the FlyBuy server. */
data class NotifyEvent(
    val id: String?,
    val type: String,
    val occurredAt: String,
    val campaignId: Int,
    val attributes: Map<String, String>?
)

data class NotifyEventData(val appInstanceId: String, val events: List<NotifyEvent>)
