/*
 * Holds one pickup type's display name and vehicle-info flags, filled either by Gson from
 * snake_case JSON keys or from the API model.
 */
package com.radiusnetworks.flybuy.sdk.data.pickup_config

import com.google.gson.annotations.SerializedName

data class PickupTypeConfig(
    @SerializedName("pickup_type") val pickupType: String,
    @SerializedName("pickup_type_localized_string") val pickupTypeLocalizedString: String,
    @SerializedName("show_vehicle_info_fields") val showVehicleInfoFields: Boolean,
    @SerializedName("require_vehicle_info") val requireVehicleInfo: Boolean
) {
    /**
     * Passes the API model's four values positionally, so their order must match the primary
     * constructor's parameters.
     */
    constructor(apiModel: com.radiusnetworks.flybuy.api.model.PickupTypeConfig) : this(
        apiModel.pickupType,
        apiModel.pickupTypeLocalizedString,
        apiModel.showVehicleInfoFields,
        apiModel.requireVehicleInfo
    )
}
