package com.ixtazo.plugins.firebasemessaging.model.database

import com.google.gson.annotations.Expose
import java.util.UUID

/**
 * Represents a key-value pair associated with a notification.
 *
 * Stored in the "os_extra_data" table.
 * Each piece of extra data is linked to a specific notification via its `messageId`.
 *
 * @property id The unique identifier for the extra data entry
 * @property key The key for the extra data
 * @property value The value of the extra data
 */
open class OSExtraData {
    /**
     * A fresh random UUID is assigned on construction, so each instance gets its own id.
     */
    var id: UUID = UUID.randomUUID()

    @Expose
    lateinit var key: String

    @Expose
    lateinit var value: String

    /**
     * The message ID of the parent OSNotification.
     */
    lateinit var messageId: String

    companion object {
        const val TABLE_NAME = "os_extra_data"
    }
}
