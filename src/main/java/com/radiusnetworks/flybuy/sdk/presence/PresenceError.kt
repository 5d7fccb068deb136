package com.radiusnetworks.flybuy.sdk.presence

import com.radiusnetworks.flybuy.sdk.data.common.SdkError

/** A Presence error of one of the PresenceErrorType kinds. */
class PresenceError(val type: PresenceErrorType) : SdkError(description = type.description)
