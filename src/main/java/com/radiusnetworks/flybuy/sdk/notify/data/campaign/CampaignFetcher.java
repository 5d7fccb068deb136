/*
 * Fetches notify campaigns and reports the outcome to a callback that receives a campaign list and
 * an SdkError.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.campaign;

import com.radiusnetworks.flybuy.api.model.NotifyCampaign;
import com.radiusnetworks.flybuy.sdk.data.common.SdkError;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface CampaignFetcher {
    public abstract void fetchCampaigns(Function2<? super List<NotifyCampaign>, ? super SdkError, Unit> callback);
}
