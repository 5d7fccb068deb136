/*
 * Makes blocking HTTP calls to the FlyBuy server and turns each reply into an ApiResponse. Every
 * public call goes through request, which joins the base URL and path, sends JSON headers and an
 * optional Gson-encoded body, then maps the status and body to an error, empty or success result.
 * The app instance id is shared state: once setAppInstanceId runs, as FlyBuyCore.configure does,
 * every request carries it as a header, while earlier calls go without it.
 */
package com.radiusnetworks.flybuy.api

import com.google.gson.Gson
import com.radiusnetworks.flybuy.api.model.AppConfig
import com.radiusnetworks.flybuy.api.model.NotifyCampaignsResponse
import com.radiusnetworks.flybuy.api.model.NotifyEventData
import com.radiusnetworks.flybuy.api.model.NotifySitesResponse
import com.radiusnetworks.flybuy.api.network.common.ApiEmptyResponse
import com.radiusnetworks.flybuy.api.network.common.ApiErrorResponse
import com.radiusnetworks.flybuy.api.network.common.ApiResponse
import com.radiusnetworks.flybuy.api.network.common.ApiSuccessResponse
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking calls to the FlyBuy server, JSON by Gson. The server's base URL is the system property
 * flybuy.api.url.
 */
object FlyBuyApi {
    private val gson = Gson()
    private var appInstanceId: String? = null

    private val baseUrl: String
        get() = System.getProperty("flybuy.api.url", "https://flybuy.radiusnetworks.com/api/v1/")

    fun setAppInstanceId(id: String) {
        appInstanceId = id
    }

    fun getAppConfig(): ApiResponse<AppConfig> = request("GET", "app/config", null, AppConfig::class.java)

    fun getNotifyCampaigns(): ApiResponse<NotifyCampaignsResponse> =
        request("GET", "notify/campaigns", null, NotifyCampaignsResponse::class.java)

    fun getNotifySites(latitude: Double, longitude: Double, radius: Float): ApiResponse<NotifySitesResponse> =
        request(
            "GET", "notify/sites?latitude=$latitude&longitude=$longitude&radius=$radius",
            null, NotifySitesResponse::class.java
        )

    fun notifyEvent(eventData: NotifyEventData): ApiResponse<Any> =
        request("POST", "notify/events", eventData, Any::class.java)

    private fun <T> request(method: String, path: String, body: Any?, type: Class<T>): ApiResponse<T> {
        // Trimming trailing slashes and adding one keeps exactly one slash whether or not the base
        // ends in one, so a base ending in /api/v1/ with path app/config gives /api/v1/app/config.
        val connection = URL(baseUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Accept", "application/json")
            appInstanceId?.let { connection.setRequestProperty("X-App-Instance-Id", it) }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
            }
            val code = connection.responseCode
            // Non-2xx replies are read from the error stream, which can be null; the safe calls
            // then leave text empty.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            return when {
                code !in 200..299 -> ApiErrorResponse(code, text)
                // A 2xx reply with a blank body, such as a 204, is reported as empty rather than
                // parsed.
                text.isBlank() -> ApiEmptyResponse()
                else -> ApiSuccessResponse(gson.fromJson(text, type))
            }
        } finally {
            // Runs even when writing or reading throws; the exception still reaches the caller.
            connection.disconnect()
        }
    }
}
