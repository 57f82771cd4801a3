/*
 * Serializable reply body whose type is written as message_type and defaults to text.
 */
package com.pz.life.android

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConversationReply(
    val content: String,
    @SerialName("message_type")
    val messageType: String = "text"
)
