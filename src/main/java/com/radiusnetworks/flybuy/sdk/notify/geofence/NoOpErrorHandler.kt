package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.radiusnetworks.flybuy.sdk.data.common.SdkError

/**
 * No Operation Error Handler Callback
 *
 * An instance to be used to pass as a callback when we don't care about the result
 */
internal class NoOpErrorHandler private constructor() : (SdkError?) -> Unit {
    /**
     * Ignores the result, for calls whose outcome is not acted on.
     */
    override fun invoke(e: SdkError?) {
    }

    companion object {
        /**
         * Stateless, so one shared instance serves every caller.
         */
        val instance = NoOpErrorHandler()
    }
}
