package com.radiusnetworks.flybuy.sdk.data.common

/**
 * An error the SDK reports to its caller. For server errors code is the HTTP status; 0 means the
 * server could not be reached.
 */
open class SdkError(val code: Int = 0, val description: String? = null)

fun Exception.toSdkError(): SdkError = SdkError(0, message ?: javaClass.simpleName)
