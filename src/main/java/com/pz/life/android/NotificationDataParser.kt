package com.pz.life.android

import kotlinx.serialization.json.Json

object NotificationDataParser {
    private val json = Json {
        ignoreUnknownKeys = true // This allows the parser to continue even if new fields are added to the JSON
    }

    /**
     * Any failure, including malformed JSON or a user missing a field, is logged and yields null.
     */
    fun parse(data: String): NotificationData? {
        try {
            return json.decodeFromString(NotificationData.serializer(), data)
        } catch (e: Exception) {
            logError { "Failed to parse notification data: ${e.message}" }
            return null
        }
    }
}
