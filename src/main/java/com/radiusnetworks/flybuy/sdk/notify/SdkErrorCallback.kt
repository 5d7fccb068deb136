/*
 * Adapts a two-argument callback to a coroutine: it ignores the list and resumes the continuation
 * with the error, which may be null.
 */
package com.radiusnetworks.flybuy.sdk.notify

import com.radiusnetworks.flybuy.sdk.data.common.SdkError

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SdkErrorCallback(private val continuation: Continuation<SdkError?>) : (List<*>, SdkError?) -> Unit {
    override fun invoke(resources: List<*>, error: SdkError?) {
        continuation.resume(error)
    }
}
