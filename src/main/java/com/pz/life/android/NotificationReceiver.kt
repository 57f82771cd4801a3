/*
 * Handles an inline reply typed into a notification. It reads the reply text, notification id and
 * serialized notification data from the broadcast intent, then posts the reply to the group
 * conversation on a background coroutine. If the post succeeds and both the local user and the
 * sender are known, the reply is added to the notification. If the status is not a success or
 * either participant is missing, the notification is cancelled. On an IOException the notification
 * is updated and a toast is shown on the main thread. runAsync keeps the broadcast alive until
 * that coroutine ends.
 */
package com.pz.life.android

import android.app.RemoteInput
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.pz.life.android.plugin.PluginResourceIds
import io.ktor.http.isSuccess
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val remoteInput = RemoteInput.getResultsFromIntent(intent)
        if (context != null && intent != null && remoteInput != null) {
            val message = remoteInput.getCharSequence(KEY_REPLY_RESULT).toString()
            val notificationId = intent.getIntExtra(KEY_NOTIFICATION_ID, 0)
            // Without serialized data there is nothing to parse, so the receiver returns before
            // any async work or goAsync call starts.
            val notificationData = intent.getStringExtra(KEY_NOTIFICATION_DATA) ?: return

            val preferences = UnityPlayerPreferences(context)
            val environmentName = preferences.environment
            // A "Production" or unset environment gives a null slug, while any other name is
            // lowercased, so "Staging" becomes "staging".
            val enviromentSourceSlug = if (environmentName == "Production" || environmentName == null) null else environmentName.lowercase()
            val sessionToken = preferences.sessionToken

            runAsync {
                val notificationNotNullData = NotificationDataParser.parse(notificationData) ?: return@runAsync
                val groupId = notificationNotNullData.groupId ?: return@runAsync
                // An empty group name becomes null, and a null name stays null.
                val groupName = notificationNotNullData.groupName.takeUnless { it?.isEmpty() ?: false }
                val localUserId = preferences.localUserId
                // Recipients are split into the local user and everyone else, and both parts are
                // passed when the reply is added to the notification.
                val otherRecipients = notificationNotNullData.recipients.filter { it.userId != localUserId }
                val localUser = notificationNotNullData.recipients.firstOrNull { it.userId == localUserId }

                if (localUserId == null || sessionToken == null) {
                    return@runAsync
                }

                val webApiClient = WebApiClient(enviromentSourceSlug, localUserId, sessionToken)
                try {
                    val response = webApiClient.replyToConversation(groupId, message)
                    val responseSender = notificationNotNullData.sender
                    if (!response.status.isSuccess() || localUser == null || responseSender == null) {
                        NotificationUtil.cancelNotification(context, notificationId)
                        return@runAsync
                    }
                    NotificationUtil.addReplyToNotification(context, notificationId, groupName, message, localUser, responseSender, otherRecipients)
                } catch (e: IOException) {
                    logError { "Reply to conversation failed: ${e.message}" }
                    NotificationUtil.updateNotification(context, notificationId)
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, PluginResourceIds.string.no_internet_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    companion object {
        const val KEY_REPLY_RESULT = "key_reply_result"
        const val KEY_NOTIFICATION_ID = "key_notification_id"
        const val KEY_NOTIFICATION_DATA = "key_notification_data"
    }
}

/**
 * Creates a coroutine and calls [PendingResult.finish] when coroutine completes
 */
internal fun BroadcastReceiver.runAsync(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
) {
    // goAsync has to be called while onReceive is still running, and the PendingResult it returns
    // keeps the broadcast alive after onReceive returns.
    val pendingResult = goAsync()

    @OptIn(DelicateCoroutinesApi::class)
    GlobalScope.launch(context) {
        try {
            block()
        } finally {
            pendingResult.finish()
        }
    }
}
