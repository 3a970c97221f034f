/*
 * Runs the notification controller under Robolectric with the real notification and image helpers.
 * Each test then reads back what the shadowed NotificationManager posted, which channels it holds,
 * and which channel ID the controller saved for each notification. Tests start from parameters(),
 * whose defaults fill every option, and override fields to reach a branch. trigger() passes
 * callbacks that append Unit on success or the error on failure, so each outcome is checked by
 * comparing that list.
 */
package com.ixtazo.plugins.localnotifications.controller

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.ixtazo.plugins.localnotifications.helper.OSLCNOImageHelper
import com.ixtazo.plugins.localnotifications.helper.OSLCNONotificationHelper
import com.ixtazo.plugins.localnotifications.model.OSLCNOAction
import com.ixtazo.plugins.localnotifications.model.OSLCNOError
import com.ixtazo.plugins.localnotifications.model.OSLCNONotificationParameters
import com.ixtazo.plugins.localnotifications.model.OSLCNOSound
import com.ixtazo.plugins.localnotifications.model.OSLCNOTextField
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OSLCNOControllerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * The controller saves each posted notification's channel ID here, keyed by the notification
     * ID as a string.
     */
    private val prefs = context.getSharedPreferences(OSLCNOController.CHANNEL_ID_PREFS, Context.MODE_PRIVATE)
    private val controller = OSLCNOController(context, OSLCNONotificationHelper(), OSLCNOImageHelper())
    private val contentIntent = pendingIntent("content")
    private val soundUri = Uri.parse("android.resource://${context.packageName}/raw/sound")

    /**
     * Request code 0 is shared, but the differing actions keep the intents distinct, since Intent
     * equality counts the action.
     */
    private fun pendingIntent(action: String) =
        PendingIntent.getActivity(context, 0, Intent(action), PendingIntent.FLAG_IMMUTABLE)

    /**
     * Writes a 4×4 PNG to a temporary file and returns its file: URI, so the image helper's URL
     * stream reads it without any network.
     */
    private fun imageUrl(): String {
        val file = File.createTempFile("image", ".png")
        file.outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return file.toURI().toString()
    }

    /**
     * The first default action has a text field and the second has none, so both action shapes are
     * built.
     */
    private fun parameters(
        id: Int = 7,
        title: String = "Title",
        number: Int? = 3,
        image: String? = imageUrl(),
        channelName: String? = "Na me",
        channelDescription: String? = "Description",
        sound: OSLCNOSound? = OSLCNOSound("sound", soundUri)
    ) = OSLCNONotificationParameters(
        id, number, title, "Text", image, "base", channelName, channelDescription, sound,
        listOf(
            OSLCNOAction("reply", "Reply", null, OSLCNOTextField("Type here")) to pendingIntent("reply"),
            OSLCNOAction("open", "Open", null, null) to pendingIntent("open")
        )
    )

    /**
     * The list is returned at once, so the test relies on triggerNotification calling its callback
     * before it returns.
     */
    private fun trigger(parameters: OSLCNONotificationParameters): List<Any> {
        val results = mutableListOf<Any>()
        controller.triggerNotification(parameters, contentIntent, { results.add(Unit) }, { results.add(it) })
        return results
    }

    private fun posted(id: Int): Notification? = shadowOf(manager).getNotification(id)

    @Test
    fun triggerPostsTheNotificationOnItsChannel() {
        assertEquals(listOf(Unit), trigger(parameters()))

        // The channel ID joins the base "base", the name "Na me" with its space removed ("Name"),
        // and the sound name "sound" with dots: "base.Name.sound".
        val channel = manager.getNotificationChannel("base.Name.sound")
        assertEquals("Na me", channel.name)
        assertEquals("Description", channel.description)
        assertEquals(soundUri, channel.sound)

        val notification = posted(7)!!
        assertEquals("base.Name.sound", notification.channelId)
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(3, notification.number)
        assertEquals(contentIntent, notification.contentIntent)
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap::class.java))
        assertEquals(listOf("Reply", "Open"), notification.actions.map { it.title.toString() })
        val input = notification.actions[0].remoteInputs.single()
        assertEquals(OSLCNOController.REPLY_CONTENT, input.resultKey)
        assertEquals("Type here", input.label)
        assertNull(notification.actions[1].remoteInputs)
        // The saved ID lets a later update post on the same channel, as the next test checks.
        assertEquals("base.Name.sound", prefs.getString("7", null))
    }

    @Test
    fun updatePostsTheTextOnTheStoredChannel() {
        trigger(parameters())

        // Relies on the entry saved by the trigger above; the update posts on that channel and
        // then removes the entry.
        controller.updateNotification(7, "Reply received")

        val notification = posted(7)!!
        assertEquals("base.Name.sound", notification.channelId)
        assertEquals("Reply received", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertFalse(prefs.contains("7"))
    }

    @Test
    fun clearRemovesOnlyThatNotification() {
        trigger(parameters(id = 1))
        trigger(parameters(id = 2))

        controller.clearNotification(1)

        assertNull(posted(1))
        assertNotNull(posted(2))
    }

    @Test
    fun emptyTitleFailsBeforeAnyChannelOrNotification() {
        // Only the error reaches the list, so the success callback never runs.
        assertEquals(listOf(OSLCNOError.EMPTY_TITLE_ERROR), trigger(parameters(title = "")))

        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        assertTrue(manager.notificationChannels.isEmpty())
    }

    @Test
    fun emptyOrUnusableOptionsFallBack() {
        // Each argument reaches one fallback: a negative number, a file URL that does not exist,
        // an empty channel name and description, and no sound.
        val results = trigger(
            parameters(number = -1, image = "file:/missing/image.png", channelName = "", channelDescription = "", sound = null)
        )

        assertEquals(listOf(Unit), results)
        val channel = manager.notificationChannels.single()
        // The name falls back to "Default" and there is no sound, so the ID is just the base plus
        // the name.
        assertEquals("base.Default", channel.id)
        assertEquals("Default", channel.name)
        assertEquals("Default channel", channel.description)
        val notification = posted(7)!!
        assertEquals("base.Default", notification.channelId)
        // The -1 passed in becomes 0 on the posted notification.
        assertEquals(0, notification.number)
        // The missing file makes the image load fail quietly: the trigger still succeeds, just
        // without a picture.
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap::class.java))
    }
}
