/*
 * Posts the SDK's local notifications: one per campaign, tagged and numbered by campaign id and
 * grouped under a summary, and a single site notification that replaces itself. Each function
 * first checks the post-notifications permission and returns without posting if it is missing.
 * Each then builds a launch intent for the host app with extras naming the source, wraps it in a
 * PendingIntent, and posts on the notification_channel_flybuy_notify channel.
 */
package com.radiusnetworks.flybuy.sdk.notify.util

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.R
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.util.hasPostNotificationsPermissions

/**
 * The group key shared by every campaign notification and by their summary. The summary check
 * below counts active notifications that carry it.
 */
const val GROUP_INBOX = "com.radiusnetworks.flybuy.sdk.notify.CAMPAIGN_NOTIFICATION_GROUP"
const val NOTIFICATION_TAG_CAMPAIGN = "flybuy_notify_campaign"
const val NOTIFICATION_TAG_SITE = "flybuy_notify"
/**
 * Together with NOTIFICATION_TAG_SITE, this fixed id makes each new site notification replace the
 * previous one.
 */
const val NOTIFICATION_ID_SITE = 5141337


fun NotificationManager.showCampaignNotification(
    context: Context,
    campaign: Campaign,
    siteId: Int?,
    beaconMajor: Int?,
    beaconMinor: Int?
) {

    if (!context.hasPostNotificationsPermissions()) {
        logd(this, true, "Cannot show notification. Permission denied!")
        return
    }

    logd(this, true, "Showing notification for campaign ${campaign.id}: siteId = $siteId")


    val content = campaign.content.notification

    // getLaunchIntentForPackage returns null when the app has no launcher activity, and in that
    // case apply is skipped and no extras are set.
    val launchIntent =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            // CLEAR_TASK combined with NEW_TASK clears the app's existing task, so a tap starts
            // the launch activity fresh.
            flags =
                (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)


            // message_source lets the host app tell a campaign tap apart from other launches.
            val extras = Bundle()
            extras.putString(
                "message_source",
                "flybuy.notify.campaign"
            )
            extras.putInt("extra_notify_campaign_id", campaign.id)

            // Ids that are null are left out, so a reader must check containsKey, because getInt
            // returns 0 for a missing key.
            if (siteId != null) {
                extras.putInt("extra_notify_site_id", siteId)
            }
            if (beaconMajor != null) {
                extras.putInt("extra_notify_beacon_major", beaconMajor)
            }
            if (beaconMinor != null) {
                extras.putInt("extra_notify_beacon_minor", beaconMinor)
            }

            putExtras(extras)
        }


    // Using campaign.id as the request code keeps one PendingIntent per campaign.
    // FLAG_UPDATE_CURRENT replaces the extras of an existing one that has the same code.
    // FLAG_IMMUTABLE is only passed from API 23, where it was added.
    val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.getActivity(
            context, campaign.id, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    } else {
        PendingIntent.getActivity(
            context, campaign.id, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }


    val notification = NotificationCompat.Builder(
        context,
        "notification_channel_flybuy_notify"
    )
        .setSmallIcon(R.drawable.ic_stat_flybuy_notify)
        .setColor(ContextCompat.getColor(context, R.color.ic_stat_flybuy_notify))
        .setContentTitle(content.title)
        .setContentText(content.body)
        .setStyle(
            NotificationCompat.BigTextStyle()
                .bigText(content.body)
                .setBigContentTitle(content.title)
        )
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setDefaults(Notification.DEFAULT_ALL)
        .setWhen(System.currentTimeMillis())
        .setGroup(GROUP_INBOX)
        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL)
        .build()


    // Tag plus campaign.id means that posting the same campaign again replaces its notification
    // instead of adding a new one.
    notify(NOTIFICATION_TAG_CAMPAIGN, campaign.id, notification)


    // Group notifications in supported versions
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // activeNotifications needs API 23, which is why this block sits behind the version check.
        // Once posted, the summary carries GROUP_INBOX as well, so it is counted here too.
        val notificationList =
            activeNotifications.filter { it.notification.group == GROUP_INBOX }
        // For example, with one campaign showing the list size is 1 and the summary is cancelled.
        // When a second campaign is posted the size is 2 and the summary appears.
        if (notificationList.size > 1) {
            val groupNotification = NotificationCompat.Builder(
                context,
                "notification_channel_flybuy_notify"
            )
                .setContentTitle(context.getString(R.string.notif_flybuy_notify_group_title))
                .setContentText(context.getString(R.string.notif_flybuy_notify_group_body))
                .setSmallIcon(R.drawable.ic_stat_flybuy_notify)
                .setGroup(GROUP_INBOX)
                .setGroupSummary(true)
                .build()
            // The summary has its own tag and id 0, so it cannot collide with a campaign's tag and
            // id.
            notify(NOTIFICATION_TAG_CAMPAIGN + "_group", 0, groupNotification)
        } else {
            cancel(NOTIFICATION_TAG_CAMPAIGN + "_group", 0)
        }
    }


}


/**
 * siteId is a String here but an Int in showCampaignNotification, so extra_notify_site_id must be
 * read with the getter that matches the notification's source.
 */
fun NotificationManager.showSiteNotification(
    context: Context,
    siteId: String,
    notificationInfo: NotificationInfo
) {
    if (!context.hasPostNotificationsPermissions()) {
        logd(this, true, "Cannot show notification. Permission denied!")
        return
    }

    val launchIntent =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            flags =
                (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)

            val extras = Bundle()
            // The data entries are written first, so message_source and extra_notify_site_id
            // overwrite any keys of the same name.
            notificationInfo.data?.forEach { extras.putString(it.key, it.value) }
            extras.putString(
                "message_source",
                "flybuy.notify"
            )
            extras.putString("extra_notify_site_id", siteId)

            putExtras(extras)
        }

    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every site notification
    // and updates its extras to the latest values.
    val pendingIntent = PendingIntent.getActivity(
        context, 0, launchIntent,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    )

    // Unlike campaign notifications, this one has no group and no setDefaults, so it stays outside
    // the campaign summary.
    val notification = NotificationCompat.Builder(
        context,
        "notification_channel_flybuy_notify"
    )
        .setSmallIcon(R.drawable.ic_stat_flybuy_notify)
        .setColor(ContextCompat.getColor(context, R.color.ic_stat_flybuy_notify))
        .setContentTitle(notificationInfo.title)
        .setContentText(notificationInfo.message)
        .setStyle(
            NotificationCompat.BigTextStyle()
                .bigText(notificationInfo.message)
                .setBigContentTitle(notificationInfo.title)
        )
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setWhen(System.currentTimeMillis())
        .build()

    // The same tag and id are used each time, so this replaces any site notification already
    // showing.
    notify(NOTIFICATION_TAG_SITE, NOTIFICATION_ID_SITE, notification)

}
