/*
 * Turns notification parameters into a posted notification by driving the notification and image
 * helpers in a fixed order. The order is: create a channel, set up a builder, optionally attach an
 * image, build, optionally set a number, then deliver. The channel id is derived from the
 * parameters, so sounds and channel names map to separate channels. Update and clear delegate to
 * the notification helper with the same context.
 */
package com.ixtazo.plugins.localnotifications.controller

import android.app.PendingIntent
import android.content.Context
import com.ixtazo.plugins.localnotifications.helper.OSLCNOImageHelperInterface
import com.ixtazo.plugins.localnotifications.helper.OSLCNONotificationHelperInterface
import com.ixtazo.plugins.localnotifications.model.OSLCNOError
import com.ixtazo.plugins.localnotifications.model.OSLCNONotificationParameters

class OSLCNOController(
    private val context: Context,
    private val notificationHelper: OSLCNONotificationHelperInterface,
    private val imageHelper: OSLCNOImageHelperInterface
) {

    /**
     * Results come through callbacks. An empty title calls onError before any helper is touched.
     * onSuccess runs only after deliverNotification returns.
     */
    fun triggerNotification(
        notificationParameters: OSLCNONotificationParameters,
        contentIntent: PendingIntent,
        onSuccess: () -> Unit,
        onError: (error: OSLCNOError) -> Unit
    ) {
        if (notificationParameters.title.isEmpty()) {
            onError.invoke(OSLCNOError.EMPTY_TITLE_ERROR)
            return
        }

        // A different sound file gives a different channel id. For example, base "app", name "My
        // Alerts" and sound "ding" give "app.MyAlerts.ding", while no sound gives "app.MyAlerts".
        val channelIdSuffix = if (notificationParameters.sound?.fileName.isNullOrEmpty()) {
            ""
        } else {
            ".${notificationParameters.sound?.fileName}"
        }

        val channelName = if (notificationParameters.channelName.isNullOrEmpty()
        ) DEFAULT_CHANNEL_NAME else notificationParameters.channelName!!
        // Spaces are removed from the name in the id; an empty or missing name gives the default.
        val channelId =
            "${notificationParameters.channelIdBase}.${
                channelName.replace(
                    " ",
                    ""
                )
            }$channelIdSuffix"
        val channelDescription = if (notificationParameters.channelDescription.isNullOrEmpty()
        ) DEFAULT_CHANNEL_DESCRIPTION else notificationParameters.channelDescription!!
        val soundUri = notificationParameters.sound?.soundUri

        // The channel is created before the builder is set up, because the builder is given the
        // same channelId.
        notificationHelper.createNotificationChannel(
            channelId,
            channelName,
            channelDescription,
            soundUri,
            context
        )

        val builder = notificationHelper.setupNotificationBuilder(
            channelId,
            notificationParameters,
            contentIntent,
            context
        )

        // If the bitmap fetch returns null, the notification is still delivered without an image.
        if (notificationParameters.image != null && notificationParameters.image.isNotEmpty()) {
            val bitmap = imageHelper.getBitmapFromUrl(notificationParameters.image)
            if (bitmap != null) {
                notificationHelper.setNotificationImage(builder, bitmap)
            }
        }

        val notification = notificationHelper.buildNotification(builder)

        // The number is set on the built notification, not the builder. Null or negative values
        // leave it unset.
        if (notificationParameters.number != null && notificationParameters.number >= 0) {
            notificationHelper.setNotificationNumber(notification, notificationParameters.number)
        }

        notificationHelper.deliverNotification(notification, notificationParameters.id, context)

        onSuccess.invoke()
    }

    /**
     * The helper builds a fresh notification from the content alone, and it is delivered under the
     * given id.
     */
    fun updateNotification(notificationID: Int, notificationContent: String) {
        val notification = notificationHelper.createNotificationForUpdate(
            notificationID, notificationContent, context
        )
        notificationHelper.deliverNotification(notification, notificationID, context)
    }

    fun clearNotification(notificationID: Int) {
        notificationHelper.clearNotification(context, notificationID)
    }

    companion object {
        const val CHANNEL_ID_PREFS = "channel_id_prefs"
        const val REPLY_CONTENT = "key_text_reply"
        private const val DEFAULT_CHANNEL_NAME = "Default"
        private const val DEFAULT_CHANNEL_DESCRIPTION = "Default channel"
    }
}
