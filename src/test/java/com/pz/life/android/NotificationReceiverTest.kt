/*
 * Exercises NotificationReceiver's inline-reply path from start to finish. Each test writes login
 * values into the player prefs file, posts notification 7 with one message from Sam, and
 * broadcasts a reply intent that carries "Yo" and the conversation JSON. It then waits for the
 * receiver's asynchronous pending result to finish and checks what WebApiStandIn recorded, whether
 * notification 7 is still showing, and with which messages. WebApiStandIn is started, cleared and
 * set back to status 201 before each test and stopped after it, so requests and refusals don't
 * carry over between tests.
 */
package com.pz.life.android

import android.app.Application
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Intent
import android.os.Bundle
import android.os.Looper.getMainLooper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification
import androidx.core.app.Person
import com.pz.life.android.plugin.R
import com.pz.life.webapi.WebApiStandIn
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBroadcastPendingResult
import org.robolectric.shadows.ShadowBroadcastReceiver
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationReceiverTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)
    private val u = """"username":"n","thumbnailUrl":"http://localhost:1/t.png""""
    /**
     * Conversation payload whose recipients include "u1", the user id that prefs writes by
     * default; tests edit this string to drop that recipient or the sender.
     */
    private val conv = """{"groupId":"g1","groupName":"Crew","codeName":"crew/new-message","sender":{"userId":"s",$u},"recipients":[{"userId":"u1",$u},{"userId":"o",$u}]}"""

    @Before fun up() {
        WebApiStandIn.start()
        WebApiStandIn.received.clear()
        WebApiStandIn.status = 201
    }

    @After fun down() = WebApiStandIn.stop()

    /**
     * Clears the file first so keys from an earlier call under another environment don't survive.
     * Key names embed env, and putting null removes the key, which is how a missing user or token
     * is set up. commit() writes synchronously, so the receiver reads the new values.
     */
    private fun prefs(env: String, user: String? = "u1", token: String? = "tok") =
        app.getSharedPreferences("com.pz.life.android.v2.playerprefs", 0).edit().clear()
            .putString("Highrise.RemoteEnvironment", env)
            .putString("Highrise.$env.Login.UserId", user).putString("Highrise.$env.Login.SessionToken", token).commit()

    private fun reply(data: String = conv): Boolean {
        val p = Person.Builder().setName("Sam").build()
        nm.notify(7, NotificationCompat.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
            .setStyle(NotificationCompat.MessagingStyle(p).addMessage("Hi", 1, p)).build())
        val i = Intent(app, NotificationReceiver::class.java).putExtra("key_notification_id", 7)
            .putExtra("key_notification_data", data)
        // Attaches "Yo" as the RemoteInput result under key_reply_result, the form in which an
        // inline reply arrives.
        RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder("key_reply_result").build()), i,
            Bundle().apply { putCharSequence("key_reply_result", "Yo") })
        app.sendBroadcast(i)
        shadowOf(getMainLooper()).idle()
        // Finds the receiver instance Robolectric registered for the broadcast so that its goAsync
        // pending result can be awaited.
        val r = shadowOf(app).registeredReceivers.single { it.broadcastReceiver is NotificationReceiver }.broadcastReceiver
        val f = Shadow.extract<ShadowBroadcastPendingResult>(
            Shadow.extract<ShadowBroadcastReceiver>(r).originalPendingResult).future
        // Polls for up to 500 rounds of 20 ms, about 10 seconds, idling the main looper each round
        // so work the receiver posts back to it can run.
        repeat(500) { if (!f.isDone) { shadowOf(getMainLooper()).idle(); Thread.sleep(20) } }
        assertTrue(f.isDone)
        // True when notification 7 is still active, false when the receiver cancelled it.
        return nm.activeNotifications.any { it.id == 7 }
    }

    /**
     * Requires exactly one active notification and renders its messages as "name:text", e.g.
     * "Sam:Hi".
     */
    private fun messages() = extractMessagingStyleFromNotification(nm.activeNotifications.single().notification)!!
        .messages.map { "${it.person?.name}:${it.text}" }

    /**
     * In Production the host has no prefix and the token goes into the Authorization header. The
     * reply is appended under "n", the username given to recipient u1.
     */
    @Test fun replyPostedAndAppended() {
        prefs("Production")
        assertTrue(reply())
        val r = WebApiStandIn.received.single()
        assertEquals("webapi.game-backend.example", r.host)
        assertEquals("/conversations/g1/messages", r.path)
        assertEquals("Token tok", r.authorization)
        assertEquals("u1", r.user)
        assertEquals("""{"content":"Yo","message_type":"text"}""", r.body)
        assertEquals(listOf("Sam:Hi", "n:Yo"), messages())
    }

    @Test fun environmentPrefix() {
        prefs("Staging")
        reply()
        assertEquals("staging-webapi.game-backend.example", WebApiStandIn.received.single().host)
    }

    /**
     * Three cases each cancel the notification: a 403 answer, a conversation without the logged-in
     * user among its recipients, and one without a sender. All three still produce a request,
     * hence three received.
     */
    @Test fun refusedOrMissingPeopleCancels() {
        prefs("Production")
        WebApiStandIn.status = 403
        assertFalse(reply())
        WebApiStandIn.status = 201
        assertFalse(reply(conv.replace("u1", "x")))
        assertFalse(reply(conv.replace(""""sender":{"userId":"s",$u},""", "")))
        assertEquals(3, WebApiStandIn.received.size)
    }

    /**
     * With the server stopped the request can't connect, so the notification is reposted with only
     * the original message and the no-internet toast is shown.
     */
    @Test fun noConnectionRepostsAndToasts() {
        prefs("Production")
        WebApiStandIn.stop()
        assertTrue(reply())
        assertEquals(listOf("Sam:Hi"), messages())
        assertEquals(app.getString(R.string.no_internet_error), ShadowToast.getTextOfLatestToast())
    }

    /**
     * A missing token or a missing user id sends nothing and leaves the notification unchanged.
     */
    @Test fun noUserOrTokenSendsNothing() {
        prefs("Production", token = null)
        assertTrue(reply())
        prefs("Staging", user = null)
        assertTrue(reply())
        assertEquals(0, WebApiStandIn.received.size)
        assertEquals(listOf("Sam:Hi"), messages())
    }
}
