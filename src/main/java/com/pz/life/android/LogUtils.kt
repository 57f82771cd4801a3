/*
 * Routes log messages by level. DEBUG goes to logcat under a fixed tag, while INFO, WARN and ERROR
 * are sent as messages to Unity's AndroidLogger object. Each message is a lambda that is evaluated
 * inside the matching branch, and the three helpers only fix the level.
 */
package com.pz.life.android

import android.util.Log
import com.unity3d.player.UnityPlayer

private const val TAG = "HighriseAndroidPlugin"
private const val ANDROID_LOGGER = "AndroidLogger"
private const val ON_INFO_LOG = "OnInfoLog"
private const val ON_WARN_LOG = "OnWarnLog"
private const val ON_ERROR_LOG = "OnErrorLog"

fun log(logLevel: LogLevel = LogLevel.DEBUG, message: () -> String) {
  when (logLevel) {
    LogLevel.DEBUG -> Log.d(
      TAG,
      message()
    )
    LogLevel.INFO -> UnityPlayer.UnitySendMessage(
      ANDROID_LOGGER,
      ON_INFO_LOG,
      message()
    )
    LogLevel.WARN -> UnityPlayer.UnitySendMessage(
      ANDROID_LOGGER,
      ON_WARN_LOG,
      message()
    )
    LogLevel.ERROR -> UnityPlayer.UnitySendMessage(
      ANDROID_LOGGER,
      ON_ERROR_LOG,
      message()
    )
  }
}

fun logInfo(message: () -> String) {
  log(LogLevel.INFO, message)
}

fun logError(message: () -> String) {
  log(LogLevel.ERROR, message)
}

fun logWarn(message: () -> String) {
  log(LogLevel.WARN, message)
}
