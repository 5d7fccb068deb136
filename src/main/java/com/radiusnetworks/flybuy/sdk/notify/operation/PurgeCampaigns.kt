/*
 * When invoked, asks the local campaign store to reset campaign notification state.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

class PurgeCampaigns(private val operations: NotificationOperations) {
    suspend operator fun invoke() {
        operations.localCampaignsRepository.resetNotifications()
    }
}
