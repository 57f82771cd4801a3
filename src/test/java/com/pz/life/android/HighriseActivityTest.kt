package com.pz.life.android

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.pz.life.android.plugin.PluginResourceIds
import com.singular.unitybridge.SingularUnityBridge
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

fun start(): ActivityController<HighriseActivity> = Robolectric.buildActivity(HighriseActivity::class.java).setup()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun sentToGame() = ShadowLog.getLogsForTag("Unity").map { it.msg }

@RunWith(RobolectricTestRunner::class)
class HighriseActivityTest {

    @Test
    fun startShowsThePlayerUnderTheSplashAndTracksTheForeground() {
        val controller = start()
        val activity = controller.get()
        val application = activity.application as HighriseApplication

        assertTrue(application.isInForeground)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        assertSame(activity, UnityPlayer.currentActivity)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertTrue(content.getChildAt(0) is UnityPlayer)
        assertEquals(View.VISIBLE, activity.findViewById<View>(PluginResourceIds.id.splashView).visibility)

        controller.pause()
        assertFalse(application.isInForeground)
        controller.resume()
        assertTrue(application.isInForeground)
    }

    @Test
    fun backKeyAndBackPressGoToTheGame() {
        val activity = start().get()

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        activity.onBackPressed()

        assertEquals(listOf("Mobile.OnBackPressed: ", "Mobile.OnBackPressed: "), sentToGame())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun batteryTemperatureIsReadWhileResumed() {
        val application = RuntimeEnvironment.getApplication()
        application.sendStickyBroadcast(battery(315))
        val controller = start()
        assertEquals(31.5f, DeviceInfoPlugin.batteryTemperature)

        controller.pause()
        application.sendBroadcast(battery(400))
        idle()
        assertEquals(31.5f, DeviceInfoPlugin.batteryTemperature)
    }

    private fun battery(tenths: Int) =
        Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths)

    @Test
    fun splashFinishHidesTheSplash() {
        val activity = start().get()

        SplashScreenPlugin.INSTANCE.finish()
        idle()

        assertEquals(View.GONE, activity.findViewById<View>(PluginResourceIds.id.splashView).visibility)
    }

    @Test
    fun verifyAgeLinksFinishTheCheckAndOtherLinksGoOn() {
        SingularUnityBridge.link = null
        val controller = start()
        val results = mutableListOf<Int>()
        for (status in listOf("completed", "failed", "pending")) {
            VerifyAgePlugin.verifyAge("https://verify.example/start") { results += it }
            idle()
            assertEquals("https://verify.example/start", shadowOf(controller.get()).nextStartedActivity.dataString)
            controller.newIntent(link("verify-age-status?status=$status"))
            idle()
        }
        assertEquals(listOf(0, 1, 2), results)
        assertEquals(null, SingularUnityBridge.link)

        controller.newIntent(link("profile/7"))
        assertEquals(Uri.parse("https://links.example/profile/7"), SingularUnityBridge.link)
    }

    private fun link(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/$path"))

    @Test
    fun infoGoesToTheGameAndDebugToLogcat() {
        log(LogLevel.INFO) { "i" }
        log(LogLevel.WARN) { "w" }
        logError { "e" }
        log { "d" }

        assertEquals(listOf("AndroidLogger.OnInfoLog: i", "AndroidLogger.OnWarnLog: w", "AndroidLogger.OnErrorLog: e"), sentToGame())
        assertEquals(listOf("d"), ShadowLog.getLogsForTag("HighriseAndroidPlugin").map { it.msg })
    }
}
