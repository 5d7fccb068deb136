package com.radiusnetworks.flybuy.sdk.notify.data.campaign

import com.radiusnetworks.flybuy.api.model.NotifyCampaign
import com.radiusnetworks.flybuy.sdk.data.common.SdkError

/** Gets the fetched campaigns, or the error that stopped the fetch. */
typealias CampaignsCallback = (List<NotifyCampaign>?, SdkError?) -> Unit
