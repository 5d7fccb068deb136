package com.radiusnetworks.flybuy.sdk.exceptions

/** Thrown when a FlyBuy part is used before its configure call. */
class FlyBuyInitializationException(name: String, call: String) :
    IllegalStateException("$name is not initialized. Call $call first.")
