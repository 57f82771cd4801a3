/*
 * Holds a decoded notification payload and works out its conversation flags once, when the object
 * is built.
 */
package com.pz.life.android

import kotlinx.serialization.Serializable

@Serializable
data class NotificationData(
    val groupId: String? = null,
    val recipients: List<User> = emptyList(),
    val sender: User? = null,
    val mediaUrl: String? = null,
    val groupName: String? = null,
    val codeName: String? = null,
) {
    /**
     * Any codeName other than these two, including null, gives false.
     */
    val isConversation: Boolean = codeName == "inbox/new-message" || codeName == "crew/new-message"
        get

    /**
     * Also needs a non-null sender and at least one recipient, so a conversation with an empty
     * recipient list gives false.
     */
    val isGroupConversation: Boolean = isConversation && sender != null && recipients.isNotEmpty()
        get

    @Serializable
    data class User(
        val userId: String,
        val username: String,
        val thumbnailUrl: String,
    )
}
