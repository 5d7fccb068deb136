package com.radiusnetworks.flybuy.sdk.exceptions

/** Thrown when a FlyBuy part is used in a way it does not allow. */
class FlyBuyRuntimeException(message: String) : RuntimeException(message)
