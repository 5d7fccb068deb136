package com.radiusnetworks.flybuy.sdk.data.common

import android.content.Context
import com.radiusnetworks.flybuy.api.network.common.ApiEmptyResponse
import com.radiusnetworks.flybuy.api.network.common.ApiErrorResponse
import com.radiusnetworks.flybuy.api.network.common.ApiResponse
import com.radiusnetworks.flybuy.api.network.common.ApiSuccessResponse
import com.radiusnetworks.flybuy.sdk.logging.loge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs the server call off the main thread. On success onSuccess gets the response with its body
 * transformed, then onError gets that body and no error; on failure onError gets no body and the
 * error. onError is called last either way.
 */
fun <T, R> executeApi(
    context: Context,
    service: () -> ApiResponse<T>,
    transformer: (T) -> R,
    onSuccess: (ApiResponse<R>) -> Unit,
    onError: (R?, SdkError?) -> Unit
) {
    CoroutineScope(Dispatchers.IO).launch {
        val result: ApiResponse<R> = try {
            when (val response = service()) {
                is ApiSuccessResponse -> ApiSuccessResponse(transformer(response.body))
                is ApiEmptyResponse -> ApiEmptyResponse()
                is ApiErrorResponse -> ApiErrorResponse(response.code, response.errorMessage)
            }
        } catch (e: Exception) {
            context.loge(true, e)
            onError(null, e.toSdkError())
            return@launch
        }
        when (result) {
            is ApiErrorResponse -> onError(null, SdkError(result.code, result.errorMessage))
            is ApiSuccessResponse -> {
                onSuccess(result)
                onError(result.body, null)
            }
            is ApiEmptyResponse -> {
                onSuccess(result)
                onError(null, null)
            }
        }
    }
}
