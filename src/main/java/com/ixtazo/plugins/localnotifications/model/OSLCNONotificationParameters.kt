/*
 * Bundles one notification's content, channel settings, sound and actions, each action paired with
 * its pending intent.
 */
package com.ixtazo.plugins.localnotifications.model

import android.app.PendingIntent

/**
 * The helper stores the channel id under id.toString() when any action has a text field.
 */
data class OSLCNONotificationParameters(
    val id: Int,
    val number: Int?,
    val title: String,
    val text: String,
    val image: String?,
    val channelIdBase: String,
    val channelName: String?,
    val channelDescription: String?,
    val sound: OSLCNOSound?,
    val actionList: List<Pair<OSLCNOAction,PendingIntent>>? // Action with pending intent
)
