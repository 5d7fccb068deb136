package com.radiusnetworks.flybuy.sdk.notify.operation

/**
 * Reads only the local site store; the remote site locator is not consulted.
 */
class FetchSiteById(
    private val operations: NotificationOperations,
    private val siteId: Int
) {
    suspend operator fun invoke() = operations.localSitesRepository.findByBeaconMinor(siteId)
}
