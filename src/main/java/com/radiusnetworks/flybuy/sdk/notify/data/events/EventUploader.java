/*
 * Exposes one hook for registering a listener that is handed SdkError values.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.events;

import com.radiusnetworks.flybuy.sdk.data.common.SdkError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface EventUploader {
    public abstract void setErrorListener(Function1<? super SdkError, Unit> listener);
}
