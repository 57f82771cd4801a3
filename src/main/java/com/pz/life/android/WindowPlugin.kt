/*
 * Sets up the host activity's status and navigation bars and reports their heights in pixels.
 * setUpSystemBars and setStatusBarStyle post their work to the UI thread. On tablets the bars are
 * hidden and kept hidden by an insets listener. On other devices the bars stay visible, and on API
 * 35 and above the content is drawn edge to edge. The height getters read the current
 * window-metrics insets on API 35 and above, and fall back to framework dimension resources looked
 * up by name.
 */
package com.pz.life.android

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.pz.life.android.plugin.PluginResourceIds

@SuppressLint("StaticFieldLeak")
object WindowPlugin : UnityPlugin() {

    /**
     * Looks up the framework dimension by name and gives 0 when the resource id is not found.
     */
    private val navigationBarHeightLegacy: Int
        @SuppressLint("InternalInsetResource", "DiscouragedApi")
        get() {
            val resources = context.resources
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        }

    private val statusBarHeightLegacy: Int
        @SuppressLint("InternalInsetResource", "DiscouragedApi")
        get() {
            val resources = activity.resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        }

    private val window: Window
        get() = activity.window

    private val windowManager: WindowManager
        get() = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private fun hideSystemBars(activity: Activity) {
        val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)

        // The listener hides the bars again whenever either one becomes visible, for example after
        // a swipe from the edge. It then passes the insets on to the default handling, so the
        // decor view still processes them.
        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { v, insets ->
            if (insets.isVisible(WindowInsetsCompat.Type.navigationBars()) ||
                insets.isVisible(WindowInsetsCompat.Type.statusBars())) {
                controller.hide(WindowInsetsCompat.Type.systemBars())
            }
            ViewCompat.onApplyWindowInsets(v, insets)
        }
    }

    private fun setUpSystemBarsOnUiThread() {
        if (DeviceInfoPlugin.isTablet(activity)) {
            hideSystemBars(activity)
        } else {
            val sdkInt = Build.VERSION.SDK_INT

            // On API 35 and above the window stops fitting the system bars, so content is drawn
            // behind them. Bar colours are only set below 35, where those setters still apply.
            if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
                WindowCompat.setDecorFitsSystemWindows(window, false)

            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.show(WindowInsetsCompat.Type.systemBars())

            if (sdkInt < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                @Suppress("deprecation")
                window.statusBarColor = Color.TRANSPARENT
                @Suppress("deprecation")
                window.navigationBarColor = ContextCompat.getColor(context, PluginResourceIds.color.background)
            }

            if (sdkInt >= Build.VERSION_CODES.Q)
                // From Q upward this turns off the contrast scrim the system would draw behind the
                // navigation bar.
                window.isNavigationBarContrastEnforced = false
        }
    }

    val bottomInsetsHeight: Int
        get() {
            // Below API 35 the caller always gets no bottom inset.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                return 0
            }

            return try {
                val metrics = windowManager.currentWindowMetrics
                val insets = metrics.windowInsets

                val gestureInsets = if (insets.isVisible(WindowInsets.Type.systemGestures())) {
                    insets.getInsets(WindowInsets.Type.systemGestures())
                } else null
                val gestureBottom = gestureInsets?.bottom ?: 0

                val systemInsets = if (insets.isVisible(WindowInsets.Type.navigationBars())) {
                    insets.getInsets(WindowInsets.Type.navigationBars())
                } else null
                val navBottom = systemInsets?.bottom ?: 0

                // The gesture inset wins, then the navigation-bar inset, then the legacy
                // dimension. For example, gesture 0 and navigation 48 gives 48. Any exception
                // gives 0.
                when {
                    gestureBottom > 0 -> gestureBottom
                    navBottom > 0 -> navBottom
                    else -> navigationBarHeightLegacy // For Android 15+
                }
            } catch (_: Exception) {
                0
            }
        }

    val statusBarHeight: Int
        get() {
            // Below API 35 the dimension resource is used directly. Above that, a zero top inset
            // or an exception also falls back to it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                return statusBarHeightLegacy
            }

            return try {
                val metrics = windowManager.currentWindowMetrics
                val insets = metrics.windowInsets

                val statusInsets = insets.getInsets(WindowInsets.Type.statusBars())

                if (statusInsets.top > 0)
                    statusInsets.top
                else
                    statusBarHeightLegacy

            } catch (_: Exception) {
                statusBarHeightLegacy
            }
        }

    fun setStatusBarStyle(lightMode: Boolean) {
        activity.runOnUiThread {
            val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)

            // The flag is inverted, so lightMode true sets isAppearanceLightStatusBars to false,
            // which gives light bar icons suited to a dark background.
            windowInsetsController.isAppearanceLightStatusBars = !lightMode

            // Here the navigation-bar icon style is only changed on API R and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                windowInsetsController.isAppearanceLightNavigationBars = !lightMode
            }
        }
    }

    fun setUpSystemBars() {
        activity.runOnUiThread {
            setUpSystemBarsOnUiThread()
        }
    }
}
