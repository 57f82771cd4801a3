/*
 * Builds and updates Android messaging notifications by downloading user avatars, compositing them
 * into round avatar icons and appending replies to an already posted conversation notification.
 * createPerson and createThumbnail turn users into Person objects with bitmap icons.
 * addReplyToNotification reads the posted notification's stored messages, adds the new one and
 * reposts under the same id. The top-level functions convert people and messages between framework
 * and AndroidX types. Avatar downloads switch to the IO dispatcher, so callers must be in a
 * coroutine.
 */
package com.pz.life.android

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object NotificationUtil {
    private const val BACKGROUND_COLOR = "#28272D"

    private const val ICON_SIZE = 192
    private const val SMALL_THUMB_SIZE = 93
    private const val LARGE_THUMB_SIZE = 115

    private suspend fun createThumbnail(data: NotificationData.User): Bitmap = createThumbnail(setOf(data))

    /**
     * Downloads each user's thumbnail in set iteration order and skips any that fail. The layout
     * depends on how many succeeded: with none, nothing is drawn and the 192x192 result stays
     * blank; with more than three, only the first three are used.
     */
    suspend fun createThumbnail(users: Set<NotificationData.User>): Bitmap {
        val bitmaps = mutableListOf<Bitmap>()

        users.forEach {
            val url = it.thumbnailUrl
            decodeBitmap(url)?.let { bitmap ->
                bitmaps += bitmap
            }
        }

        val result = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        val backgroundColor = Color.parseColor(BACKGROUND_COLOR)

        // A single avatar fills the whole icon.
        if (bitmaps.size == 1) {
            drawThumbnail(canvas, bitmaps[0], ICON_SIZE, 0f, 0f, backgroundColor)
        }
        else if (bitmaps.size == 2) {
            // The small avatar spans 15.36 to 108.36. The large one, drawn second, spans 55.68 to
            // 170.68 and so covers the small one's lower-right part.
            drawThumbnail(
                canvas,
                bitmaps[0],
                SMALL_THUMB_SIZE,
                x = 15.36f,
                y = 15.36f,
                backgroundColor = backgroundColor
            )
            drawThumbnail(
                canvas,
                bitmaps[1],
                LARGE_THUMB_SIZE,
                x = 55.68f,
                y = 55.68f,
                backgroundColor = backgroundColor
            )
        }
        else if (bitmaps.size > 2) {
            // The third, large avatar is drawn last and sits on top of both small ones; it ends at
            // x 170.68 and y 178.36, inside the 192 edge.
            drawThumbnail(
                canvas,
                bitmaps[0],
                SMALL_THUMB_SIZE,
                x = 0f,
                y = 53.760002f,
                backgroundColor = backgroundColor
            )
            drawThumbnail(
                canvas,
                bitmaps[1],
                SMALL_THUMB_SIZE,
                x = 72.96f,
                y = 5.7599998f,
                backgroundColor = backgroundColor
            )
            drawThumbnail(
                canvas,
                bitmaps[2],
                LARGE_THUMB_SIZE,
                x = 55.68f,
                y = 63.36f,
                backgroundColor = backgroundColor
            )
        }

        // Canvas drawing copies pixels into result, so the downloaded sources can be recycled once
        // every draw is done.
        bitmaps.forEach { it.recycle() }

        return result
    }

    private fun drawThumbnail(
        canvas: Canvas,
        bitmap: Bitmap,
        size: Int,
        x: Float,
        y: Float,
        backgroundColor: Int
    ) {
        // The image is stretched to a size-by-size square, so its aspect ratio is not kept.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true)
        val output = Bitmap.createBitmap(scaledBitmap.width, scaledBitmap.height, Bitmap.Config.ARGB_8888)
        val canvasForOutput = Canvas(output)
        val paint = Paint().apply {
            this.color = backgroundColor
            this.isAntiAlias = true
        }
        val rect = Rect(0, 0, scaledBitmap.width, scaledBitmap.height)

        // Starting fully transparent leaves the corners outside the circle empty, because SRC_ATOP
        // only draws where destination pixels exist. Transparent parts of the avatar show the
        // background colour.
        canvasForOutput.drawARGB(0, 0, 0, 0)
        canvasForOutput.drawCircle(scaledBitmap.width / 2f, scaledBitmap.height / 2f, scaledBitmap.width / 2f, paint)

        // Clip the scaled bitmap to the circle drawn above
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)

        canvasForOutput.drawBitmap(scaledBitmap, rect, rect, paint)

        canvas.drawBitmap(output, x, y, null)
    }

    suspend fun addReplyToNotification(
        context: Context,
        id: Int,
        conversationTitle: String?,
        messageText: String,
        sender: NotificationData.User,
        user: NotificationData.User,
        participants: List<NotificationData.User>
    ) {
        val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)
        val activeNotifications = notificationManager?.activeNotifications
        val existingNotification = activeNotifications?.find { it.id == id }?.notification

        // On API levels below R, or when no active notification has this id, the notification is
        // cancelled instead of updated.
        if (existingNotification == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            notificationManager?.cancel(id)
            return
        }

        // A missing message array becomes empty, so the history then holds only the new reply.
        val messagingStyleMessages = existingNotification.extras.getParcelableArray(
            Notification.EXTRA_MESSAGES
        ) ?: arrayOf()

        val messages = Notification.MessagingStyle.Message.getMessagesFromBundleArray(
            messagingStyleMessages
        )
        val timestamp = System.currentTimeMillis()

        // The reply is built as a framework message so it can join the framework list, stamped
        // with the current time.
        val newMessage = Notification.MessagingStyle.Message(
            messageText,
            timestamp,
            toAndroidPerson(createPerson(sender), context)
        )
        messages += newMessage

        // The style is rebuilt from scratch with user as the local person, and every earlier
        // message is converted back to the AndroidX type.
        val messagingStyle = NotificationCompat.MessagingStyle(createPerson(user))
        messagingStyle.setConversationTitle(conversationTitle)
        messages.forEach {
            messagingStyle.addMessage(it.toCompatMessage(context))
        }

        // The builder starts from the existing notification, so fields not set below are carried
        // over.
        val notificationBuilder = NotificationCompat.Builder(context, existingNotification)

        // Group conversations get a composite icon of everyone except the sender; for example,
        // participants A, B and C with sender B gives the two-avatar layout of A and C.
        if (conversationTitle != null) {
            val targetReply = participants - sender
            val bitmap = createThumbnail(targetReply.toSet())
            notificationBuilder.setLargeIcon(bitmap)
        }

        notificationBuilder.setStyle(messagingStyle)
        // notificationManager is known to be non-null here, because a null manager would have made
        // existingNotification null and caused the early return.
        notificationManager.notify(id, notificationBuilder.build())
    }

    fun cancelNotification(context: Context, id: Int) {
        val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)
        notificationManager?.cancel(id)
    }

    /**
     * When no thumbnail is passed, one is downloaded through the single-user createThumbnail. The
     * user id becomes the Person key.
     */
    @Suppress("NAME_SHADOWING")
    suspend fun createPerson(user: NotificationData.User, thumbnail: Bitmap? = null): Person {
        val thumbnail = thumbnail ?: createThumbnail(user)

        return Person.Builder()
            .setKey(user.userId)
            .setName(user.username)
            .setIcon(IconCompat.createWithBitmap(thumbnail))
            .setImportant(true)
            .build()
    }

    /**
     * Creates a new OkHttpClient on every call and makes a blocking request on the IO dispatcher.
     * Any exception is printed and results in null.
     */
    suspend fun decodeBitmap(imageUrl: String): Bitmap? = withContext(Dispatchers.IO) {
        val client = OkHttpClient()

        try {
            val request = Request.Builder().url(imageUrl).build()
            client.newCall(request).execute().use { response ->
                val inputStream = response.body?.byteStream()
                return@withContext BitmapFactory.decodeStream(inputStream)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return@withContext null
    }

    /**
     * Reposts the notification with this id unchanged; does nothing if it is not active.
     */
    fun updateNotification(context: Context, id: Int) {
        val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)
        notificationManager?.activeNotifications?.firstOrNull { it.id == id }?.notification?.let {
            notificationManager.notify(id, it)
        }
    }
}

/**
 * Converts an AndroidX Person to a framework Person, copying key, name, icon and importance.
 */
@RequiresApi(Build.VERSION_CODES.P)
fun toAndroidPerson(person: androidx.core.app.Person, context: Context):
		android.app.Person {
	return android.app.Person.Builder()
			.setKey(person.key)
			.setName(person.name)
			.setIcon(person.icon?.toIcon(context))
			.setImportant(person.isImportant)
			.build()
}

/**
 * Copies text and timestamp; a message with no sender keeps a null person.
 */
@RequiresApi(Build.VERSION_CODES.P)
fun Notification.MessagingStyle.Message.toCompatMessage(context: Context):
		NotificationCompat.MessagingStyle.Message {
	val person = senderPerson?.toCompatPerson(context)
	
	return NotificationCompat.MessagingStyle.Message(text, timestamp, person)
}

/**
 * Reverses toAndroidPerson, rebuilding the icon through IconCompat.
 */
@RequiresApi(Build.VERSION_CODES.P)
private fun android.app.Person.toCompatPerson(context: Context):
		androidx.core.app.Person {
	return androidx.core.app.Person.Builder().setKey(key)
			.setName(name)
			.setIcon(icon?.let { IconCompat.createFromIcon(context, it) })
			.setImportant(isImportant)
			.build()
}
