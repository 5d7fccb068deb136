/*
 * Refreshing campaigns here only empties the local campaign repository reached through the shared
 * operations holder.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

internal class CampaignRefreshOperation(val operations: NotificationOperations) {
    suspend fun refresh() {
        operations
            .localCampaignsRepository
            .deleteAll()
    }
}
