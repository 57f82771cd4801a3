/*
 * Runs the OneSignal notification service extension named in the app's manifest metadata against
 * hand-built push payloads and checks how it reshapes the notification. push wraps a payload in a
 * java.lang.reflect.Proxy of IDisplayableMutableNotification and invokes the extension. It
 * captures the Extender passed to setExtender and applies it to a fresh builder, so the result can
 * be inspected like a posted notification. A local HttpServer on a free port serves PNG images for
 * thumbnail and media URLs, and the player prefs mark "me" as the logged-in Production user.
 * parserRules checks NotificationDataParser.parse directly.
 */
package com.pz.life.android

import android.app.Application
import android.app.Notification
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.app.NotificationCompat
import com.onesignal.notifications.IDisplayableMutableNotification
import com.onesignal.notifications.INotificationReceivedEvent
import com.onesignal.notifications.INotificationServiceExtension
import com.pz.life.android.NotificationDataParser.parse
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationServiceExtensionTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var srv: HttpServer
    /**
     * A getter, because the port is known only after up() starts the server.
     */
    private val url get() = "http://localhost:${srv.address.port}"
    private fun user(id: String) = """{"userId":"$id","username":"N$id","thumbnailUrl":"$url/$id.png"}"""
    /**
     * Group conversation in which "me", the logged-in user, is a recipient; the extra "x" field
     * checks that unknown keys are tolerated.
     */
    private val conv get() = """{"groupId":"g1","groupName":"Crew","codeName":"inbox/new-message","sender":${user("s")},"recipients":[${user("me")},${user("o")}],"x":1}"""

    @Before fun up() {
        // Encodes a solid red bitmap of the given size as PNG bytes.
        val png = { w: Int, h: Int -> ByteArrayOutputStream().also {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray() }
        // Port 0 lets the OS pick a free port, which is read back through srv.address.
        srv = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { x ->
                val b = if (x.requestURI.path == "/big.png") png(1000, 500) else png(40, 40)
                x.sendResponseHeaders(200, b.size.toLong())
                x.responseBody.use { it.write(b) }
            }
            start()
        }
        app.getSharedPreferences("com.pz.life.android.v2.playerprefs", 0).edit()
            .putString("Highrise.RemoteEnvironment", "Production").putString("Highrise.Production.Login.UserId", "me").commit()
    }

    @After fun down() = srv.stop(0)

    /**
     * Returns null when the extension never calls setExtender, meaning it left the push unchanged.
     */
    private fun push(data: String, id: Int = 7): Notification? {
        var ext: NotificationCompat.Extender? = null
        // The proxy answers getBody, getAdditionalData, getAndroidNotificationId and setExtender;
        // every other method returns null.
        val n = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IDisplayableMutableNotification::class.java)) { _, m, a ->
            when (m.name) {
                "getBody" -> "Hi: Sam"
                "getAdditionalData" -> JSONObject(data)
                "getAndroidNotificationId" -> id
                "setExtender" -> { ext = a[0] as NotificationCompat.Extender; null }
                else -> null
            }
        } as IDisplayableMutableNotification
        // The extension class is looked up from manifest metadata, so the test runs whatever class
        // the app registers there.
        val name = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("com.onesignal.NotificationServiceExtension")
        (Class.forName(name!!).getDeclaredConstructor().newInstance() as INotificationServiceExtension)
            .onNotificationReceived(object : INotificationReceivedEvent {
                override val context = app
                override val notification = n
                override fun preventDefault() {}
                override fun preventDefault(discard: Boolean) {}
            })
        // Building with the captured Extender applies its changes to an otherwise empty
        // notification.
        return ext?.let { NotificationCompat.Builder(app, "c").extend(it).build() }
    }

    @Test fun conversationExtended() {
        val n = push(conv)!!
        assertEquals(NotificationCompat.CATEGORY_MESSAGE, n.category)
        // The people list holds the sender and the other recipient but not "me".
        assertEquals(listOf("Ns", "No"), NotificationCompat.getPeople(n).map { it.name })
        val style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n)!!
        assertEquals("Crew", style.conversationTitle)
        assertTrue(style.isGroupConversation)
        assertEquals(listOf("Ns:Hi"), style.messages.map { "${it.person?.name}:${it.text}" })
        // The large icon comes from the downloaded thumbnail.
        assertNotNull(n.getLargeIcon())
        val action = n.actions.single()
        assertEquals("key_reply_result", action.remoteInputs.single().resultKey)
        // The reply action's intent targets NotificationReceiver and carries the notification id
        // and the payload, which parses back to the same group.
        val i = shadowOf(action.actionIntent).savedIntent
        assertEquals(NotificationReceiver::class.java.name, i.component!!.className)
        assertEquals(7, i.getIntExtra("key_notification_id", 0))
        assertEquals("g1", parse(i.getStringExtra("key_notification_data")!!)!!.groupId)
        // A later message of the same group replies to its own notification.
        assertEquals(8, shadowOf(push(conv, 8)!!.actions.single().actionIntent).savedIntent.getIntExtra("key_notification_id", 0))
    }

    /**
     * A media payload gets the big picture style. The 1000×500 image comes back as 368×184,
     * keeping its 2:1 ratio, and crew/photo gets no reply action. An empty thumbnail URL does not
     * prevent the notification from being extended.
     */
    @Test fun mediaGetsBigPicture() {
        val n = push("""{"groupId":"g2","codeName":"crew/photo","mediaUrl":"$url/big.png",
            "sender":{"userId":"s","username":"Ns","thumbnailUrl":""}}""")!!
        val pic = n.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap::class.java)!!
        assertEquals(listOf(368, 184), listOf(pic.width, pic.height))
        assertEquals(0, n.actions?.size ?: 0)
    }

    /**
     * A payload without a group or code name is left alone. Once HighriseActivity has been set up,
     * even a conversation push gets no extender.
     */
    @Test fun leftAlone() {
        assertNull(push("""{"recipients":[{"userId":"a","username":"b"}]}"""))
        Robolectric.buildActivity(HighriseActivity::class.java).setup()
        assertNull(push(conv))
    }

    /**
     * Malformed JSON parses to null. crew/new-message alone counts as a conversation, while
     * inbox/new-messages does not. isGroupConversation also needs a recipients list, a sender and
     * the new-message code name, so renaming either key or changing the code name turns it off.
     */
    @Test fun parserRules() {
        val d = parse(conv)!!
        assertTrue(d.isConversation && d.isGroupConversation)
        assertEquals(listOf("s", "me", "o"), (listOf(d.sender!!) + d.recipients).map { it.userId })
        assertNull(parse("{\"groupId\":"))
        assertTrue(parse("""{"codeName":"crew/new-message"}""")!!.isConversation)
        assertFalse(parse("""{"codeName":"inbox/new-messages"}""")!!.isConversation)
        assertFalse(parse(conv.replace("inbox/", "crew/").replace("\"recipients\"", "\"r\""))!!.isGroupConversation)
        assertFalse(parse(conv.replace("\"sender\"", "\"s\""))!!.isGroupConversation)
        assertFalse(parse(conv.replace("inbox/new", "inbox/old"))!!.isGroupConversation)
    }
}
