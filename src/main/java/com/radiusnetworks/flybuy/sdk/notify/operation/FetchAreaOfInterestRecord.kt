/*
 * When invoked, loads the area of interest with the given id from the local store, suspending the
 * caller.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

class FetchAreaOfInterestRecord(
    private val operations: NotificationOperations,
    private val areaId: Int
) {
    suspend operator fun invoke() = operations.localAreaOfInterestRepository.findById(areaId)
}
