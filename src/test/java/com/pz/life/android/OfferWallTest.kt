/*
 * Tests the OfferWall entry points against the SDK pieces reached through SdkHolder.components.
 * start records its options only once, and userId and consent changes made before start are held
 * and applied at start. show and requestCurrency build requests, which the test reads back from
 * OfferWallRequestBuilder.lastRequest and CurrencyRequestBuilder.lastRequest. Listener callbacks
 * append strings to got, so each test can compare the exact order of events. Because this state is
 * static, reset() returns it to an unstarted SDK before each test and is also called mid-test to
 * simulate a fresh start.
 */
package com.pz.life.android

import android.content.Context.MODE_PRIVATE
import com.fyber.FyberSdkBuilder
import com.fyber.fairbid.UserInfo
import com.fyber.fairbid.ads.OfferWall
import com.fyber.fairbid.ads.OfferWallStartOptions
import com.fyber.fairbid.ads.offerwall.*
import com.fyber.fairbid.internal.SdkHolder.components as C
import com.fyber.fairbid.internal.VirtualCurrencySettings
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent.*
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyStandard
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import requesters.*
import utils.Logger

@RunWith(RobolectricTestRunner::class)
class OfferWallTest {
    /**
     * Ordered record of every offer wall and virtual currency callback, e.g. "show ad1" or "vcErr
     * c NULL_CONTEXT_REFERENCE".
     */
    private val got = mutableListOf<String>()
    private val owl = object : OfferWallListener {
        override fun onShow(placementId: String?) { got += "show $placementId" }
        override fun onShowError(placementId: String?, error: ErrorCode) { got += "err $placementId $error" }
        override fun onClose(placementId: String?) { got += "close $placementId" }
    }
    /**
     * Carries the token "tok"; a test passes an empty token instead to see how the start options
     * change.
     */
    private val vcs = VirtualCurrencySettings("tok", object : VirtualCurrencyListener {
        override fun onVirtualCurrencySuccess(currencyId: String, deltaOfCoins: Double) { got += "vc $currencyId $deltaOfCoins" }
        override fun onVirtualCurrencyError(currencyId: String?, error: ErrorCode) { got += "vcErr $currencyId $error" }
    })
    /**
     * Built once per test instance, since JUnit creates a new instance for each test; this is the
     * activity passed to start.
     */
    private val act = Robolectric.buildActivity(HighriseActivity::class.java).setup().get()
    /**
     * Snapshot of every value stored in the offerwall_privacy prefs file.
     */
    private fun prefs() = act.getSharedPreferences("offerwall_privacy", MODE_PRIVATE).all

    @Before
    fun reset() {
        FyberSdkBuilder.getConfigs().userInfo = UserInfo.NOT_STARTED
        OfferWall._isStarted.set(false)
        OfferWall.userId = null
        OfferWallRequestBuilder.lastRequest = null
        CurrencyRequestBuilder.lastRequest = null
        // An empty id, so show requests carry no one_dtid parameter until a test sets one.
        C.offerWallStatusReporter.deviceIdProvider.oneDtId.id = ""
    }

    @Test
    fun startAndUserId() {
        // Before start, reading the id gives null and a warning is logged. The value is still
        // applied at start, both as userId and as the username in the start log line.
        OfferWall.userId = "u1"
        assertNull(OfferWall.userId)
        assertTrue(ShadowLog.getLogsForTag("OfferWall").any { it.msg.startsWith("The SDK was not started yet") })
        OfferWall.start(act, "app", owl, true, vcs)
        assertEquals("u1", OfferWall.userId)
        // The options follow the start arguments. With autoRequestCurrency true and the "tok"
        // settings they read ("app", true, true); with false and an empty token they later read
        // ("app", false, false).
        assertEquals(OfferWallStartOptions("app", true, true), C.startOptions.get())
        assertTrue(ShadowLog.getLogsForTag("FyberSdkBuilder").any {
            it.msg == "start(appId=app, activity=$act, token=tok, autoRequestCurrency=true, username=u1)" })
        // A second start is ignored, so the first appId stays.
        OfferWall.start(act, "app2", owl)
        assertEquals("app", C.startOptions.get()!!.appId)
        OfferWall.userId = "u2"
        assertEquals("u2", OfferWall.userId)
        // A blank id is rejected with IllegalArgumentException and the previous id stays.
        assertThrows(IllegalArgumentException::class.java) { OfferWall.userId = " " }
        assertEquals("u2", OfferWall.userId)
        reset()
        OfferWall.start(act, "app", owl, false, VirtualCurrencySettings("", vcs.virtualCurrencyListener))
        assertEquals(OfferWallStartOptions("app", false, false), C.startOptions.get())
    }

    @Test
    fun consent() {
        // Before start, consent calls write nothing. The last GDPR choice is held and written at
        // start, while setting and then removing CCPA leaves no entry.
        OfferWall.setConsent(CCPA("1YNN"))
        OfferWall.removeConsent(OfferWallPrivacyStandard.CCPA)
        OfferWall.setConsent(GDPR(false))
        OfferWall.setConsent(GDPR(true))
        assertEquals(emptyMap<String, Any>(), prefs())
        OfferWall.start(act, "app", owl)
        assertEquals(mapOf("gdpr_consent" to true), prefs())
        OfferWall.setConsent(CCPA("1YYN"))
        OfferWall.removeConsent(OfferWallPrivacyStandard.CCPA)
        assertEquals(mapOf("gdpr_consent" to true, "ccpa_string" to "1YYN"), prefs())
        // After start, removing GDPR deletes only its own key.
        OfferWall.removeConsent(OfferWallPrivacyStandard.GDPR)
        assertEquals(mapOf("ccpa_string" to "1YYN"), prefs())
        OfferWall.setConsent(GDPR(true))
        // A GDPR removal made before this new start is applied at start, deleting the entry
        // written earlier.
        reset()
        OfferWall.removeConsent(OfferWallPrivacyStandard.GDPR)
        OfferWall.start(act, "app", owl)
        assertEquals(mapOf("ccpa_string" to "1YYN"), prefs())
    }

    @Test
    fun requestCurrency() {
        OfferWall.start(act, "app", owl, false, vcs)
        OfferWall.requestCurrency(VirtualCurrencyRequestOptions(true, "gems"))
        val r = CurrencyRequestBuilder.lastRequest!!
        assertEquals("gems" to true, r.currencyId to r.showToast)
        // The request's callback reaches the listener from vcs, recorded as "vc gems 5.0".
        r.callback.onRequestSuccess("gems", 5.0)
        // Without a foreground activity the request fails at once with NULL_CONTEXT_REFERENCE,
        // reported under the requested currency id.
        C.context.updateUserForegroundActivity(null)
        OfferWall.requestCurrency(VirtualCurrencyRequestOptions(currencyId = "c"))
        assertEquals(listOf("vc gems 5.0", "vcErr c NULL_CONTEXT_REFERENCE"), got)
    }

    @Test
    fun show() {
        OfferWall.start(act, "app", owl)
        // With oneDtId still empty, parameters stays empty and the custom params pass through
        // unchanged.
        OfferWall.show(ShowOptions(true, mapOf("k" to "v")), "ad1")
        var r = OfferWallRequestBuilder.lastRequest!!
        assertEquals(listOf("ad1", true, mapOf("k" to "v"), emptyMap<String, String>()),
            listOf(r.adId, r.closeOnRedirect, r.customParams, r.parameters))
        r.listener.onShow()
        C.offerWallStatusReporter.deviceIdProvider.oneDtId.id = "odt"
        // The defaults give no ad id and closeOnRedirect false, and the oneDtId set just before
        // appears as one_dtid.
        OfferWall.show()
        r = OfferWallRequestBuilder.lastRequest!!
        assertEquals(listOf(null, false, mapOf("one_dtid" to "odt")), listOf(r.adId, r.closeOnRedirect, r.parameters))
        r.listener.onClose()
        // With no foreground activity, show reports NULL_CONTEXT_REFERENCE through onShowError
        // with no placement id.
        C.context.updateUserForegroundActivity(null)
        OfferWall.show()
        assertEquals(listOf("show ad1", "close null", "err null NULL_CONTEXT_REFERENCE"), got)
    }

    @Test
    fun nothingBeforeStart() {
        // The listeners and activity are wired straight into the components, yet before start
        // neither call builds a request nor reaches a listener, with or without an activity.
        C.context.updateUserForegroundActivity(act)
        C.offerWallListener.set(owl)
        C.onCurrencyUpdateListener.set(vcs.virtualCurrencyListener)
        OfferWall.show()
        OfferWall.requestCurrency()
        assertNull(OfferWallRequestBuilder.lastRequest ?: CurrencyRequestBuilder.lastRequest)
        C.context.updateUserForegroundActivity(null)
        OfferWall.show()
        OfferWall.requestCurrency()
        assertEquals(emptyList<String>(), got)
    }

    @Test
    fun logLevel() {
        // OFF disables logging but leaves the level at its previous value; the other levels enable
        // logging and set the level.
        OfferWall.setLogLevel(OfferWall.LogLevel.DEBUG)
        assertEquals(true to Logger.Level.DEBUG, Logger.enabled to Logger.logLevel)
        OfferWall.setLogLevel(OfferWall.LogLevel.OFF)
        assertEquals(false to Logger.Level.DEBUG, Logger.enabled to Logger.logLevel)
        OfferWall.setLogLevel(OfferWall.LogLevel.ERROR)
        assertEquals(true to Logger.Level.ERROR, Logger.enabled to Logger.logLevel)
        OfferWall.setLogLevel(OfferWall.LogLevel.INFO)
    }
}
