/*
 * Drives several plugins on a live HighriseActivity and checks their answers: TCF publisher
 * restriction equality and text, Snapchat login callbacks, device ids, and locale and time zone
 * values. Answers are collected as "name:value" strings in got through cb, or in a blocking queue,
 * and the main looper is idled where an answer is posted to it.
 */
package com.pz.life.android

import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import com.iabtcf.utils.BitSetIntIterable.from as ids
import com.iabtcf.v2.PublisherRestriction as PR
import com.iabtcf.v2.RestrictionType
import com.snap.loginkit.SnapLoginProvider
import com.snap.loginkit.exceptions.LoginException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class SdkPluginsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own resumed activity and an empty
     * got.
     */
    private val act = Robolectric.buildActivity(HighriseActivity::class.java).setup().get()
    private val got = mutableListOf<String?>()
    /**
     * A null answer prints as "n:null".
     */
    private fun cb(n: String) = StringCallback { got += "$n:$it" }

    @Test
    fun publisherRestriction() {
        // Vendor ids 3,1 and 1,3 form one set, so equality, hash and the sorted text all ignore
        // order.
        val r = PR(1, RestrictionType.NOT_ALLOWED, ids(3, 1))
        val same = PR(1, RestrictionType.NOT_ALLOWED, ids(1, 3))
        assertEquals(r, same)
        assertEquals(r.hashCode(), same.hashCode())
        assertNotEquals(r, PR(2, RestrictionType.NOT_ALLOWED, ids(1, 3)))
        assertNotEquals(r, PR(1, RestrictionType.REQUIRE_LEGITIMATE_INTEREST, ids(1, 3)))
        assertNotEquals(r, PR(1, RestrictionType.NOT_ALLOWED, ids(1)))
        assertEquals("PublisherRestriction{purposeId=1, restrictionType=NOT_ALLOWED, vendorIds=[1, 3]}", r.toString())
        assertTrue(PR(1, RestrictionType.UNDEFINED, ids()).toString().endsWith("vendorIds=[]}"))
    }

    @Test
    fun snapchat() {
        val service = SnapLoginProvider.get(act).loginStateCallbacks
        SnapchatLoginPlugin.initialize()
        SnapchatLoginPlugin.login(cb("a"))
        SnapchatLoginPlugin.login(cb("b"))
        // No "a:" entry is expected: a second login before any answer replaces the first callback,
        // so only b gets tok.
        service.forEach { it.onSuccess("tok") }
        SnapchatLoginPlugin.login(cb("c"))
        // A failure reaches the waiting callback as null.
        service.forEach { it.onFailure(LoginException("denied")) }
        SnapchatLoginPlugin.release()
        // After release the later answers reach nobody, so d is never called.
        assertFalse(service.contains(SnapchatLoginPlugin))
        SnapchatLoginPlugin.login(cb("d"))
        service.forEach { it.onSuccess("tok2") }
        assertEquals(listOf("b:tok", "c:null"), got)
    }

    @Test
    fun security() {
        Settings.Secure.putString(act.contentResolver, Settings.Secure.ANDROID_ID, "a1d")
        assertEquals("a1d", SecurityPlugin.getAndroidId())
        val q = LinkedBlockingQueue<Any>()
        // LinkedBlockingQueue refuses null, so a null id is queued as "null".
        SecurityPlugin.getAdId { q += it ?: "null" }
        assertEquals("null", q.poll(10, SECONDS))
        SecurityPlugin.getAppSetId { q += it ?: "null" }
        var appSetId: Any? = null
        // Each round idles the main looper and waits 100 ms, for up to 100 rounds, stopping at the
        // first app set id.
        for (i in 1..100) { shadowOf(Looper.getMainLooper()).idle(); appSetId = q.poll(100, MILLISECONDS) ?: continue; break }
        assertNotEquals("null", appSetId!!)
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    fun locale() {
        assertEquals("fr-CA", LocalePlugin.getCultureName())
        assertEquals("fr", LocalePlugin.getLanguage())
        shadowOf(act.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("ca")
        assertEquals("ca", LocalePlugin.getNetworkCountryIso())
        // The default zone is JVM-wide, hence the restore in finally. Kolkata is +5:30 and St
        // John's standard time is −3:30, so expecting 5 and −3 means the half hour is cut toward
        // zero, not floored to −4.
        val tz = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
            assertEquals("Asia/Kolkata" to 5, LocalePlugin.getTimezoneName() to LocalePlugin.getTimezoneOffsetInHours())
            TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"))
            assertEquals(-3, LocalePlugin.getTimezoneOffsetInHours())
        } finally {
            TimeZone.setDefault(tz)
        }
        // This answer is posted to the main looper and arrives only after idle().
        LocalePlugin.getGooglePlayCountryCode(cb("cc"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("cc:null"), got)
    }
}
