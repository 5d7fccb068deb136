/*
 * Looks up one area of interest by id in the local store only, suspending the caller.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

class FetchAreaOfInterestById(
    private val operations: NotificationOperations,
    private val areaId: Int
) {
    suspend operator fun invoke() = operations.localAreaOfInterestRepository.findById(areaId)
}
