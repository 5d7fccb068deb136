/*
 * Room type converters that write an Instant as its ISO-8601 text and read JSON columns back into
 * an Int list or a CampaignContent with Gson, logging and returning null whenever parsing throws.
 */
package com.radiusnetworks.flybuy.sdk.notify.room

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.model.CampaignContent
import org.threeten.bp.Instant

class Converters {
    @TypeConverter
    fun instantToString(instant: Instant?): String? {
        return instant?.toString()
    }

    @TypeConverter
    fun stringToIntList(value: String?): List<Int>? {
        return try {
            // The text must be a JSON array, for example "[1,2]" gives [1, 2]; a null value makes
            // Gson return null, so toList throws and the catch returns null.
            Gson().fromJson(value, Array<Int>::class.java).toList()
        } catch (e: Exception) {
            loge(true, e)
            null
        }
    }

    @TypeConverter
    fun stringToModel(value: String?): CampaignContent? {
        return try {
            Gson().fromJson(value, CampaignContent::class.java)
        } catch (e: Exception) {
            loge(true, e)
            null
        }
    }
}
