/*
 * Holds a campaign's notification text with an optional deep link and metadata.
 */
package com.radiusnetworks.flybuy.sdk.notify.model

data class CampaignContent(
    val notification: ContentNotification,
    val deepLinkUrl: String?,
    val metadata: Map<String, Any>?
) {
    companion object
}
