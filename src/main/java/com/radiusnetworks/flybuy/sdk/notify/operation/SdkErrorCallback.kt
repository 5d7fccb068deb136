/*
 * Adapts an error lambda into a function object that forwards each SdkError to it unchanged.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

import com.radiusnetworks.flybuy.sdk.data.common.SdkError

internal class SdkErrorCallback(private val onError: (SdkError) -> Unit) :
    (SdkError) -> Unit {
    override fun invoke(error: SdkError) {
        onError(error)
    }
}
