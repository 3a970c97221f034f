package com.ixtazo.plugins.firebasemessaging.model.database

import com.google.gson.annotations.Expose

/**
 * Represents a notification stored in the "os_notification" table.
 *
 * It is the parent of the [OSExtraData] entries linked to it.
 *
 * @property messageID The unique identifier for the notification.
 * @property timeStamp The timestamp of the notification.
 * @property timeToLive The time-to-live of the notification.
 * @property extraDataList A list of extra data associated with the notification.
 */
open class OSNotification {
    @Expose
    lateinit var messageID: String

    /**
     * Zero until set, so an unset timestamp reads as 0.
     */
    @Expose
    var timeStamp: Long = 0

    @Expose
    var timeToLive: Long = 0

    /**
     * Defaults to an empty list so a notification without extra data never holds null.
     */
    @Expose
    var extraDataList: List<OSExtraData> = emptyList<OSExtraData>()

    /**
     * Table name shared by storage code; changing it points at a different table.
     */
    companion object {
        const val TABLE_NAME = "os_notification"
    }
}
