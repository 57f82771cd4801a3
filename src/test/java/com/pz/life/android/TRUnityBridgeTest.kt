/*
 * Checks the bridge B against MinoLin, verifying each call by MinoLin's kept state and by the
 * messages sent to the game. The test reads those messages back from log entries tagged Unity, as
 * "MinoLinSDK.<event>: <payload>" strings.
 */
package com.pz.life.android

import com.minolin.ktunitybridge.TRUnityBridge as B
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.models.*
import org.json.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TRUnityBridgeTest {
    private fun unity() = ShadowLog.getLogsForTag("Unity").map { it.msg }
    private fun start() = Robolectric.buildActivity(HighriseActivity::class.java).setup().get()

    @Test
    fun initAndUser() {
        B.initialize("tok", "u1", start())
        assertEquals(listOf("MinoLinSDK.OnMinoLinSdkReady: "), unity())
        assertTrue(B.isReady())
        // The JSON string becomes the attribute map, with 1 staying an Int; true clears earlier
        // attributes first.
        B.initializeWithUserAttributes("tok", "u2", """{"a":1}""", true, start())
        assertEquals(mapOf("a" to 1), MinoLin.userAttributes)
        B.updateCurrentUser("u3")
        assertEquals("u3", MinoLin.userId)
        // Without the flag, new attributes merge into the old ones; passing true replaces them
        // all.
        B.sendUserAttributes("""{"b":"x"}""")
        assertEquals(mapOf("a" to 1, "b" to "x"), MinoLin.userAttributes)
        B.sendUserAttributes("""{"c":true}""", true)
        assertEquals(mapOf("c" to true), MinoLin.userAttributes)
        // A blank token fails in MinoLin with ERROR_INVALID_ARGUMENT, and the bridge forwards it
        // as OnMinoLinDidError with a JSON payload.
        B.initialize("", "u", start())
        val e = JSONObject(unity().last().removePrefix("MinoLinSDK.OnMinoLinDidError: "))
        assertEquals(MinoLin.ERROR_INVALID_ARGUMENT, e.getInt("errorCode"))
        assertEquals("apiToken and userId must not be blank", e.getString("errorDescription"))
    }

    @Test
    fun content() {
        B.initialize("tok", "u1", start())
        // Drops the ready message so that only content messages are compared.
        ShadowLog.clear()
        // Only p1, p2, p4 and p5 are expected: an explicit null parameters argument sends nothing.
        // An omitted one or "{}" gives a shown message and then a dismissed one, because MinoLin
        // reports both at once.
        B.showContent("p1")
        B.showContent("p2", """{"k":1}""")
        B.showContent("p3", null)
        B.showSurveyForPlacement("p4", "s")
        B.showSurveyForPlacement("p5", "s", "{}")
        B.showSurveyForPlacement("p6", "s", null)
        assertEquals(listOf("p1", "p2", "p4", "p5").flatMap {
            listOf("MinoLinSDK.OnMinoLinContentShown: $it", "MinoLinSDK.OnMinoLinContentDismissed: $it")
        }, unity())
        assertTrue(B.canShowContent("p"))
        assertEquals("[]", B.getSurveysForPlacement("none"))
        assertFalse(B.hasSurveysForPlacement("none"))
        MinoLin.setSurveysForPlacement("sv", listOf(TRSurvey("s1", 5, 1.5, "gems")))
        assertTrue(B.hasSurveysForPlacement("sv"))
        // Each survey becomes a JSON object, with 5 kept whole and 1.5 kept as a decimal.
        assertEquals("""[{"surveyIdentifier":"s1","lengthInMinutes":5,"rewardAmount":1.5,"currencyName":"gems"}]""",
            B.getSurveysForPlacement("sv"))
    }

    @Test
    fun callbacks() {
        // Only the activity is built here; enabling a callback sets the matching MinoLin listener,
        // which the test then calls directly.
        start()
        for (n in listOf("OnMinoLinQQDataReceived", "OnMinoLinSurveysRefreshed", "OnMinoLinDidReceiveRewards"))
            B.setCallbackEnabled(n, true)
        MinoLin.quickQuestionCallback!!(QQPayload("p", "q?", listOf("a", "b")))
        MinoLin.surveysRefreshedListener!!.onSurveysRefreshedForPlacement("p")
        // The expected payload shows rewardAmount 2.9 cut to 2 and a null reward written as {}.
        MinoLin.rewardCallback!!(listOf(TRReward("t", "pl", "gems", 2.9, "ev", "p"), null))
        assertEquals(listOf(
            """MinoLinSDK.OnMinoLinQQDataReceived: {"placementTag":"p","question":"q?","answers":["a","b"]}""",
            "MinoLinSDK.OnMinoLinSurveysRefreshedForPlacement: p",
            """MinoLinSDK.OnMinoLinDidReceiveRewards: [{"transactionIdentifier":"t","placementIdentifier":"pl",""" +
                """"currencyName":"gems","rewardAmount":2,"payoutEvent":"ev","placementTag":"p"},{}]"""), unity())
        for (n in listOf("OnMinoLinQQDataReceived", "OnMinoLinSurveysRefreshed", "OnMinoLinDidReceiveRewards"))
            B.setCallbackEnabled(n, false)
        // The elvis chain is null only if all three listeners were cleared.
        assertNull(MinoLin.quickQuestionCallback ?: MinoLin.surveysRefreshedListener ?: MinoLin.rewardCallback)
    }

    @Test
    fun fromJson() {
        // Blank or null text gives null, while broken JSON gives an empty map instead of an error.
        assertNull(B.fromJson(" "))
        assertNull(B.fromJson(null))
        assertEquals(emptyMap<String, Any>(), B.fromJson("""{"a":1,"b":"""))
        val m = B.fromJson("""{"n":1,"d":2.5,"o":{"x":true},"l":[1],"z":null}""")!!
        assertEquals(1, m["n"])
        assertEquals(2.5, m["d"])
        // Nested values stay JSONObject and JSONArray rather than maps and lists, and JSON null
        // stays JSONObject.NULL.
        assertTrue(m["o"] is JSONObject && m["l"] is JSONArray)
        assertSame(JSONObject.NULL, m["z"])
    }
}
