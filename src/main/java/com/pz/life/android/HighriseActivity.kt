/*
 * Hosts the Unity player and connects Android lifecycle events to plugin objects and Unity
 * messages. Creation sets the orientation and the splash finish callback before the superclass
 * runs, then starts the web, permission and media-picker plugins. The back key and back navigation
 * are sent to Unity's Mobile object as OnBackPressed instead of finishing the activity. The
 * battery receiver is registered in onResume and unregistered in onPause, so those two calls must
 * stay paired.
 */
package com.pz.life.android

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.pz.life.android.plugin.PluginResourceIds
import com.singular.unitybridge.SingularUnityBridge
import com.unity3d.player.UnityPlayer

class HighriseActivity : UnityPlayerAppCompatActivity() {

  private val batteryReceiver: BatteryTemperatureReceiver by lazy { BatteryTemperatureReceiver() }

  private fun hideSplashIcon() {
    runOnUiThread { findViewById<FrameLayout>(PluginResourceIds.id.splashView)?.visibility = View.GONE }
  }

  @SuppressLint("MissingSuperCall")
  override fun onBackPressed() {
    UnityPlayer.UnitySendMessage(MOBILE, ON_BACK_PRESSED, "")
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    DeviceInfoPlugin.setUpOrientation(this)

    // The callback hides the splash view on the UI thread and is assigned before super.onCreate
    // runs.
    SplashScreenPlugin.INSTANCE.onFinish = ::hideSplashIcon

    super.onCreate(savedInstanceState)

    WebPlugin.bindCustomTabService(this)
    PermissionsPlugin.onCreate()
    MediaPickerPlugin.onCreate()
  }

  override fun onKeyDown(keyCode: Int, e: KeyEvent?): Boolean {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      onBackPressed()
      return true
    }
    return super.onKeyDown(keyCode, e)
  }

  override fun onNewIntent(intent: Intent) {
    log { "HighriseActivity.onNewIntent: ${intent.data}" }

    // When the age-verification plugin consumes the intent, neither the superclass nor Singular
    // receives it.
    if (VerifyAgePlugin.onNewIntent(intent)) return

    super.onNewIntent(intent)
    SingularUnityBridge.onNewIntent(intent)
  }

  override fun onPause() {
    unregisterReceiver(batteryReceiver)
    KeyboardPlugin.onPause()

    super.onPause()
  }

  override fun onResume() {
    super.onResume()

    KeyboardPlugin.onResume()

    val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    registerReceiver(batteryReceiver, filter)
  }

  companion object {

    init {
      System.loadLibrary("hack")
    }

    private const val ON_BACK_PRESSED = "OnBackPressed"
    private const val MOBILE = "Mobile"
  }
}
