package com.radiusnetworks.flybuy.sdk.logging

import android.util.Log

/*
 * The SDK's log calls. The tag is the simple class name of the object logging (or the tag given);
 * sendToServer marks messages meant for FlyBuy's remote log, which this build does not upload.
 */

private fun tagOf(source: Any): String =
    source as? String ?: source.javaClass.simpleName.ifEmpty { source.javaClass.name }

fun Any.logv(sendToServer: Boolean, message: String?) {
    Log.v(tagOf(this), message.orEmpty())
}

fun Any.logd(sendToServer: Boolean, message: String?) {
    Log.d(tagOf(this), message.orEmpty())
}

fun Any.logi(sendToServer: Boolean, message: String?) {
    Log.i(tagOf(this), message.orEmpty())
}

fun Any.logwtf(sendToServer: Boolean, message: String?) {
    Log.wtf(tagOf(this), message.orEmpty())
}

fun Any.loge(sendToServer: Boolean, message: String?) {
    Log.e(tagOf(this), message.orEmpty())
}

fun Any.loge(sendToServer: Boolean, throwable: Throwable?) {
    Log.e(tagOf(this), throwable?.message.orEmpty(), throwable)
}

@JvmName("logdWithTag")
fun logd(tag: Any, sendToServer: Boolean, message: String?) {
    tag.logd(sendToServer, message)
}

fun loge(tag: Any, sendToServer: Boolean, throwable: Throwable?, message: String?) {
    Log.e(tagOf(tag), message.orEmpty(), throwable)
}
