package com.radiusnetworks.flybuy.sdk.notify.room

import com.google.gson.reflect.TypeToken

/** The stored type of an event's params, for Gson. */
class EventParamsTypeToken : TypeToken<Map<String, String>>()
