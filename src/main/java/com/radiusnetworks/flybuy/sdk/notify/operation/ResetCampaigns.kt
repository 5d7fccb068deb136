/*
 * When invoked, asks the local campaign store to delete expired campaigns.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

class ResetCampaigns(private val operations: NotificationOperations) {
    suspend operator fun invoke() {
        operations.localCampaignsRepository.deleteExpired()
    }
}
