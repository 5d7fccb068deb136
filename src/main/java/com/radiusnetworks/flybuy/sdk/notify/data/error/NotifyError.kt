package com.radiusnetworks.flybuy.sdk.notify.data.error

import com.radiusnetworks.flybuy.sdk.data.common.SdkError

/** A Notify error of one of the NotifyErrorType kinds. */
internal class NotifyError(val type: NotifyErrorType) : SdkError(description = type.description)
