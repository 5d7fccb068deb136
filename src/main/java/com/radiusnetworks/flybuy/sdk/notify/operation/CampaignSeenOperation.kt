/*
 * Records that one campaign was seen by saving the current instant as its last-notified time in
 * the local campaign repository.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

import org.threeten.bp.Instant

class CampaignSeenOperation(
    val operations: NotificationOperations,
    private val campaignId: Int
) {
    suspend fun refresh() {
        operations
            .localCampaignsRepository
            .setLastNotified(campaignId, Instant.now())
    }
}
