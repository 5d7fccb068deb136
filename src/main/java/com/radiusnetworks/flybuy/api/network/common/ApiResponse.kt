package com.radiusnetworks.flybuy.api.network.common

/** The outcome of a call to the FlyBuy server. */
sealed class ApiResponse<T>

class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()

class ApiEmptyResponse<T> : ApiResponse<T>()

class ApiErrorResponse<T>(val code: Int, val errorMessage: String?) : ApiResponse<T>()
