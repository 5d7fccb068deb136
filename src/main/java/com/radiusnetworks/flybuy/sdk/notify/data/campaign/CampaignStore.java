/*
 * Suspend-style storage for campaigns, with each result delivered through a Kotlin continuation.
 * It can look campaigns up by id or all together, delete all or only expired ones, and read, set
 * or reset each campaign's last-notified time.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.campaign;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.threeten.bp.Instant;

public interface CampaignStore {
    Object deleteAll(Continuation<? super Unit> continuation);

    Object deleteExpired(Continuation<? super Unit> continuation);

    Object findById(int id, Continuation<? super Campaign> continuation);

    Object getAll(Continuation<? super List<Campaign>> continuation);

    /**
     * The last-notified time uses the threetenbp Instant, the backport of java.time.Instant.
     */
    Object getLastNotified(int id, Continuation<? super Instant> continuation);

    Object resetNotifications(Continuation<? super Unit> continuation);

    Object setLastNotified(int id, Instant instant, Continuation<? super Unit> continuation);
}
