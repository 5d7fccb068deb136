package com.radiusnetworks.flybuy.sdk.util

/**
 * Holds the one instance of a class whose constructor takes an argument of type A (Unit for the
 * SDK's managers), created on first use.
 */
open class SingletonHolder<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    @Suppress("UNCHECKED_CAST")
    fun getInstance(): T = instance ?: synchronized(this) {
        instance ?: creator(Unit as A).also { instance = it }
    }
}
