package com.pz.life.android

import android.view.KeyEvent
import android.view.View
import com.pz.life.android.plugin.PluginResourceIds
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start: launches the app from its manifest as a device's launcher does, then plays the game's part for a
 * moment and prints what went back to the game. Run it with the README's start command; the test run skips it.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun run() {
        val application = RuntimeEnvironment.getApplication()
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        val target = application.packageManager.getActivityInfo(launch.component!!, 0).targetActivity
        println("Launching ${launch.component!!.className} -> $target")

        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(target) as Class<HighriseActivity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        println("Started ${activity.javaClass.simpleName}; application in foreground: ${(activity.application as HighriseApplication).isInForeground}")

        SplashScreenPlugin.INSTANCE.finish()
        idle()
        val splash = activity.findViewById<View>(PluginResourceIds.id.splashView)
        println("Splash finished; splash visible: ${splash.visibility == View.VISIBLE}")
        println("Device: model ${DeviceInfoPlugin.modelName}, tablet ${DeviceInfoPlugin.isTablet}, smallest width ${DeviceInfoPlugin.smallestScreenWidthDp} dp")
        logInfo { "Device is a ${if (DeviceInfoPlugin.isTablet) "tablet" else "phone"}" }
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

        println("Messages to the game:")
        sentToGame().forEach { println("  $it") }
    }
}
