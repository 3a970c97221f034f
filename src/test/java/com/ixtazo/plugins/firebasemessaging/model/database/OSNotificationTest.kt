/*
 * Checks that Gson, set to write only exposed fields, turns an OSNotification into JSON with its
 * message ID, time stamp, time to live and extra data. It also checks that each extra entry keeps
 * its key and value but not its id or message ID.
 */
package com.ixtazo.plugins.firebasemessaging.model.database

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class OSNotificationTest {

    @Test
    fun exposedFieldsAloneAreWritten() {
        val notification = OSNotification().apply {
            messageID = "m1"
            timeStamp = 100
            timeToLive = 60
            extraDataList = listOf("a" to "1", "b" to "2").map { (k, v) ->
                OSExtraData().apply { key = k; value = v; messageId = "m1" }
            }
        }

        // Without @Expose a field is skipped, so the key set shows exactly which fields are
        // marked.
        val json = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            .toJsonTree(notification) as JsonObject

        assertEquals(setOf("messageID", "timeStamp", "timeToLive", "extraDataList"), json.keySet())
        assertEquals("m1", json["messageID"].asString)
        assertEquals(100L, json["timeStamp"].asLong)
        assertEquals(60L, json["timeToLive"].asLong)
        val extras = json["extraDataList"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("a" to "1", "b" to "2"), extras.map { it["key"].asString to it["value"].asString })
        // Each extra was given messageId "m1", so its absence shows the field is skipped rather
        // than empty.
        extras.forEach {
            assertFalse(it.has("id"))
            assertFalse(it.has("messageId"))
        }
    }
}
