/*
 * Reshapes incoming OneSignal pushes into chat-style Android notifications, but only while the app
 * is not in the foreground. onNotificationReceived parses the push's additional data and passes it
 * to extendNotification. That method first resolves the participants, thumbnail and media bitmap,
 * then registers an extender. The extender sets the category and priority, adds the people, picks
 * a messaging or big-picture style and optionally adds a reply action. The top-level helpers build
 * those styles and the reply action.
 */
package com.pz.life.android

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import com.onesignal.notifications.IDisplayableMutableNotification
import com.onesignal.notifications.INotificationReceivedEvent
import com.onesignal.notifications.INotificationServiceExtension
import com.pz.life.android.plugin.R
import kotlinx.coroutines.runBlocking

class NotificationServiceExtension : INotificationServiceExtension {
    override fun onNotificationReceived(event: INotificationReceivedEvent) {
        val notification = event.notification
        val additionalData = notification.additionalData.toString()

        // If the context is not a HighriseApplication, the safe cast gives null and the check is
        // false, so the notification is still extended.
        val application = event.context.applicationContext as? HighriseApplication
        if (application?.isInForeground() == true) {
            return
        }

        runBlocking {
            // Unparseable data stops here and the notification keeps its unmodified content;
            // runBlocking holds the callback thread until bitmap decoding finishes.
            val data = NotificationDataParser.parse(additionalData) ?: return@runBlocking
            extendNotification(event.context, notification, data, additionalData)
        }
    }

    @SuppressLint("MissingPermission")
    suspend fun extendNotification(
            context: Context,
            notification: IDisplayableMutableNotification,
            data: NotificationData,
            additionalData: String
    ) {
        val notificationId = notification.androidNotificationId
        val localUserId = getLocalUserId(context)

        // Removes the local user so the device owner is not listed as a participant.
        val recipients = data.recipients.filter { it.userId != localUserId }
        val person = data.sender?.let { NotificationUtil.createPerson(it) }
        val recipientPersons = recipients.map { NotificationUtil.createPerson(it) }

        val mediaUrl = data.mediaUrl
        val hasGroup = data.groupId != null && data.groupName != null

        // Thumbnail of the participants for group messages without media
        val thumbnail =
                if (data.sender != null && hasGroup && mediaUrl.isNullOrEmpty()) {
                    // The set keeps the sender from appearing twice if it is also a recipient.
                    NotificationUtil.createThumbnail((recipients + data.sender).toSet())
                } else {
                    null
                }

        // Decoding happens before setExtender because the extender lambda cannot suspend; the
        // value is null when there is no URL or decoding fails.
        val scaledMedia = mediaUrl?.let { url -> NotificationUtil.decodeBitmap(url)?.scaleDown(MediaConstants.THUMBNAIL_MAX_SIZE) }

        notification.setExtender { builder ->
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setPriority(4)

            // Add sender and recipients
            person?.let { builder.addPerson(it) }
            recipientPersons.forEach { builder.addPerson(it) }

            // This needs only groupId, while the thumbnail also needs groupName, so a group
            // without a name gets the messaging style with no large icon.
            if (data.groupId != null && person != null && mediaUrl.isNullOrEmpty()) {
                // Handle group message style
                thumbnail?.let { builder.setLargeIcon(it) }
                builder.setStyle(createMessagingStyle(getMessage(notification), person, data))
            } else if (scaledMedia != null) {
                // Handle media style
                builder.setLargeIcon(scaledMedia)
                builder.setStyle(createBigPictureStyle(scaledMedia))
            }

            // Without a groupId the receiver would have no conversation to reply to, so no action
            // is added.
            if (data.isConversation && data.groupId != null) {
                val replyAction =
                        createReplyAction(context, data.groupId, notificationId, additionalData)
                builder.addAction(replyAction)
            }

            // The extender must return the builder it was given.
            builder
        }
    }
}

/**
 * Keeps the text before the first ": ", so "hello: world" gives "hello"; a body without the
 * separator is kept whole, and a null body becomes "".
 */
fun getMessage(notification: IDisplayableMutableNotification): String =
        notification.body?.substringBefore(": ") ?: ""

fun createBigPictureStyle(bitmap: Bitmap): NotificationCompat.BigPictureStyle =
        NotificationCompat.BigPictureStyle()
                .bigPicture(bitmap)
                .bigLargeIcon(null as Bitmap?)

fun createMessagingStyle(
        body: String,
        person: Person,
        data: NotificationData
): NotificationCompat.MessagingStyle =
        NotificationCompat.MessagingStyle(person)
                .setConversationTitle(data.groupName.takeIf { !it.isNullOrEmpty() })
                .setGroupConversation(data.isGroupConversation)
                .addMessage(body, System.currentTimeMillis(), person)

fun createReplyAction(
        context: Context,
        groupId: String,
        notificationId: Int,
        additionalData: String
): NotificationCompat.Action {
    val replyLabel = ContextCompat.getString(context, R.string.reply)
    val remoteInput = RemoteInput.Builder(NotificationReceiver.KEY_REPLY_RESULT).setLabel(replyLabel).build()

    return NotificationCompat.Action.Builder(
                    IconCompat.createWithResource(
                            context,
                            android.R.drawable.ic_input_add
                    ),
                    replyLabel,
                    PendingIntent.getBroadcast(
                            context,
                            groupId.hashCode(),
                            Intent(context, NotificationReceiver::class.java)
                                    .putExtra(NotificationReceiver.KEY_NOTIFICATION_ID, notificationId)
                                    .putExtra(NotificationReceiver.KEY_NOTIFICATION_DATA, additionalData),
                            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
            )
            .addRemoteInput(remoteInput)
            .setAllowGeneratedReplies(true)
            .build()
}

/**
 * Reads the id from UnityPlayerPreferences each call; may be null.
 */
fun getLocalUserId(context: Context): String? = UnityPlayerPreferences(context).localUserId
