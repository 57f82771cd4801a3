/*
 * Singleton extending UnityPlugin that reports device facts: screen class, dark mode, emulator
 * detection, model name and the battery temperature that BatteryTemperatureReceiver writes.
 * Members without an activity parameter read the activity inherited from UnityPlugin. Tablet
 * detection combines the smallest screen width with a list of phone models that misreport as
 * tablets. setUpOrientation uses that result to lock landscape on tablets and portrait otherwise.
 */
package com.pz.life.android

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build

object DeviceInfoPlugin : UnityPlugin() {
    private const val MIN_TABLET_WIDTH_DP = 600

    val smallestScreenWidthDp: Int
        get() = activity.smallestScreenWidthDp

    /**
     * Stays -1 until a battery broadcast arrives, then holds the reported value divided by ten.
     */
    var batteryTemperature: Float = -1F

    val isTablet: Boolean
        get() = isTablet(activity)

    val modelName: String
        get() = Build.MODEL ?: ""

    /**
     * Example: a 600dp device counts as a tablet unless its model name is in the misreporting
     * list.
     */
    fun isTablet(activity: Activity): Boolean =
        activity.smallestScreenWidthDp >= MIN_TABLET_WIDTH_DP && modelName !in PhoneModelsMisreportingTabletKt.getPhoneModelsMisreportingTablet()

    private val Activity.smallestScreenWidthDp: Int
        get() = resources.configuration.smallestScreenWidthDp

    fun isDarkModeEnabled(): Boolean {
        val nightModeFlags = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Prefix tests on brand, device and fingerprint run first, then substring scans of hardware,
     * model, manufacturer and product; any match returns true.
     */
    fun isEmulator(): Boolean {
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) return true

        val isSDK = Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown")

        if (isSDK) return true

        val hardware = Build.HARDWARE
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val product = Build.PRODUCT

        return (
                hardware.contains("goldfish") ||
                hardware.contains("ranchu") ||
                model.contains("google_sdk") ||
                model.contains("Emulator") ||
                model.contains("Android SDK built for x86") ||
                manufacturer.contains("Genymotion") ||
                product.contains("sdk_google") ||
                product.contains("google_sdk") ||
                product.contains("sdk") ||
                product.contains("sdk_x86") ||
                product.contains("sdk_gphone64_arm64") ||
                product.contains("vbox86p") ||
                product.contains("emulator") ||
                product.contains("simulator")
            )
    }

    fun setUpOrientation(activity: Activity) {
        activity.requestedOrientation = if (isTablet(activity)) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    /**
     * Reports completion at once without doing any setup.
     */
    fun workaroundInit(callback: CompletionCallback) {
        callback.onComplete()
    }
}
