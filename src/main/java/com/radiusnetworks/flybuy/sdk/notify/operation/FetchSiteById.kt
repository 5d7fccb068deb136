package com.radiusnetworks.flybuy.sdk.notify.operation

/**
 * Looks the site up by its beacon minor in the local site store; the remote site locator is not
 * consulted.
 */
class FetchSiteById(
    private val operations: NotificationOperations,
    private val beaconMinor: Int
) {
    suspend operator fun invoke() = operations.localSitesRepository.findByBeaconMinor(beaconMinor)
}
