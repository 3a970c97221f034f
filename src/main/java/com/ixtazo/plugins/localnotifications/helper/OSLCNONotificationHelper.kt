package com.ixtazo.plugins.localnotifications.helper

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput

import com.ixtazo.plugins.localnotifications.controller.OSLCNOController
import com.ixtazo.plugins.localnotifications.model.OSLCNONotificationParameters

class OSLCNONotificationHelper: OSLCNONotificationHelperInterface {

    /**
     * Create a notification channel.
     * @param {String} channelId - channel id.
     * @param {String} channelName - channel name.
     * @param {String} channelDescription - channel description.
     * @param {Uri?} soundUri - sound Uri.
     * @param {Context} context - the application context.
     */
    override fun createNotificationChannel(
        channelId: String,
        channelName: String,
        channelDescription: String,
        soundUri: Uri?,
        context: Context
    ) {
        // Once a channel is registered, the system keeps its importance and sound, so calling this
        // again with the same ID does not change them.
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.description = channelDescription
        // Without a sound URI the channel keeps the system's default notification sound.
        soundUri?.let {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            channel.setSound(soundUri, audioAttributes)
        }
        // Register the channel with the system
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Setup of the notification builder.
     * @param {String} channelId - channel id.
     * @param {OSLCNONotificationParameters} notificationParams - notification parameters.
     * @param {PendingIntent} contentIntent - notification pending intent.
     * @param {Context} context - the application context.
     *
     * @return {NotificationCompat.Builder} notification builder.
     */
    override fun setupNotificationBuilder(channelId: String, notificationParams: OSLCNONotificationParameters, contentIntent: PendingIntent, context: Context): NotificationCompat.Builder {
        // getIdentifier returns 0 when the app has no ic_launcher mipmap, leaving the notification
        // without a valid small icon.
        val icon = getResourceId("mipmap/ic_launcher", context = context)
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(notificationParams.title)
            .setContentText(notificationParams.text)
            .setSmallIcon(icon)
            .setAutoCancel(true)

        notificationParams.actionList?.forEach() { action ->
            val notificationAction = NotificationCompat.Action.Builder(null, action.first.label, action.second)
            action.first.textField?.let {
                // Stored under the notification ID so that createNotificationForUpdate can later
                // post to the same channel; it runs once per action that has a text field.
                storeChannelIdForNotification(notificationParams.id, channelId, context)
                // Every reply action uses the same result key, so the reply must be read back with
                // REPLY_CONTENT.
                val remoteInput: RemoteInput = RemoteInput.Builder(OSLCNOController.REPLY_CONTENT).run {
                    // Without a non-empty placeholder the input gets no label.
                    if (!it.placeholder.isNullOrEmpty()) {
                        setLabel(it.placeholder)
                    }
                    build()
                }
                notificationAction.addRemoteInput(remoteInput)
            }
            builder.addAction(notificationAction.build())
        }
        // Set after the actions so the whole notification body opens this intent.
        builder.setContentIntent(contentIntent)
        return builder
    }

    /**
     * Create a notification.
     * @param {Int} notificationID - notification id.
     * @param {String} notificationContent - notification content.
     * @param {Context} context - the application context.
     *
     * @return {Notification} notification.
     */
    override fun createNotificationForUpdate(notificationID: Int, notificationContent: String, context: Context): Notification {
        // Uses the same launcher icon lookup as setupNotificationBuilder.
        val smallIcon = getResourceId("mipmap/ic_launcher", context)

        // The channel ID is taken from the stored mapping, which is removed by this read.
        val notificationBuilder = Notification.Builder(context, getChannelIdForNotification(notificationID, context))
            .setSmallIcon(smallIcon)
            .setContentText(notificationContent)
            .setTimeoutAfter(3000)

        return notificationBuilder.build()
    }

    /**
     * Clear the previously shown notification for the provided ID.
     * @param {Context} context - the application context.
     * @param {Int} notificationID - the notification's ID.
     */
    override fun clearNotification(context: Context, notificationID: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Only the notification posted with this ID is removed; a missing ID is ignored.
        notificationManager.cancel(notificationID)
    }

    /**
     * Sets the image on the notification builder to be shown on expand.
     * @param {NotificationCompat.Builder} notificationBuilder - The notification builder.
     * @param {Bitmap} imageBitmap - The image bitmap to be set.
     */
    override fun setNotificationImage(notificationBuilder: NotificationCompat.Builder, imageBitmap: Bitmap) {
        // The bitmap is the collapsed large icon, while the expanded big picture hides that icon.
        notificationBuilder
            .setLargeIcon(imageBitmap)
            .setStyle(NotificationCompat.BigPictureStyle()
                .bigPicture(imageBitmap)
                .bigLargeIcon(null)
            )
    }

    /**
     * Builds a Notification object from the provided notification builder.
     * @param {NotificationCompat.Builder} notificationBuilder - The notification builder.
     */
    override fun buildNotification(notificationBuilder: NotificationCompat.Builder): Notification =
        notificationBuilder.build()

    /**
     * Sets the notification number.
     * @param {Notification} notification - the notification object.
     * @param {Int} number - the number to be set.
     */
    override fun setNotificationNumber(notification: Notification?, number: Int) {
        // With a null notification nothing is set.
        notification?.number = number
    }

    /**
     * Deliver the provided notification.
     * @param {Notification} notification - the notification object.
     * @param {Int} notificationId - the notification id.
     * @param {Context} context - the application context.
     */
    override fun deliverNotification(notification: Notification, notificationId: Int, context: Context) {
        val notificationManager = NotificationManagerCompat.from(context)
        // Posting again with an existing ID replaces the notification shown under that ID.
        notificationManager.notify(notificationId, notification)
    }

    /**
     * Get the resource id from notification's icon.
     * @param {String} typeAndName - the type and name of the resource.
     * @param {Context} context - the application context.
     */
    private fun getResourceId(typeAndName: String, context: Context): Int {
        // The name is passed as "type/name" with a null type, so it is resolved in this app's
        // package.
        return context.resources.getIdentifier(typeAndName, null, context.packageName)
    }

    /**
     * Store the channel ID associated with the notification ID.
     * @param {Int} notificationID - the notification ID.
     * @param {String} channelID - the channel ID.
     * @param {Context} context - the application context.
     */
    private fun storeChannelIdForNotification(notificationID: Int, channelID: String, context: Context) {
        val sharedPreferences = context.getSharedPreferences(OSLCNOController.CHANNEL_ID_PREFS, Context.MODE_PRIVATE)
        // apply() writes asynchronously, so a read started right after may run before the commit
        // reaches disk, though the in-memory value is already visible.
        sharedPreferences.edit().putString(notificationID.toString(), channelID).apply()
    }

    /**
     * Get the channel ID associated with the notification ID.
     * @param {Int} notificationID - the notification ID.
     * @param {Context} context - the application context.
     *
     * @return {String} channel ID.
     */
    private fun getChannelIdForNotification(notificationID: Int, context: Context): String? {
        val sharedPreferences = context.getSharedPreferences(OSLCNOController.CHANNEL_ID_PREFS, Context.MODE_PRIVATE)
        // Null is returned when no reply action with a text field stored a channel for this ID.
        val channelId = sharedPreferences.getString(notificationID.toString(), null)
        // Reading also deletes the mapping, so a second update for the same ID finds no channel
        // ID.
        sharedPreferences.edit().remove(notificationID.toString()).apply() // Remove after retrieving
        return channelId
    }
}
