package com.pz.life.android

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
import com.pz.life.android.plugin.R

/**
 * This keeps the text before the first ": ", e.g. "Hi: Sam" gives "Hi". Without the separator the
 * whole body is kept, and a null body gives "".
 */
fun getMessage(notification: IDisplayableMutableNotification): String =
        notification.body?.substringBefore(": ") ?: ""

fun createBigPictureStyle(bitmap: Bitmap): NotificationCompat.BigPictureStyle =
        NotificationCompat.BigPictureStyle()
                .bigPicture(bitmap)
                .bigLargeIcon(null as? Bitmap)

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
    // The typed reply is stored under this key in the RemoteInput results.
    val remoteInput = RemoteInput.Builder("key_reply_result").setLabel(replyLabel).build()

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
                                    .putExtra("key_notification_id", notificationId)
                                    .putExtra("key_notification_data", additionalData),
                            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
            )
            .addRemoteInput(remoteInput)
            .setAllowGeneratedReplies(true)
            .build()
}

fun getLocalUserId(context: Context): String? = UnityPlayerPreferences(context).localUserId
