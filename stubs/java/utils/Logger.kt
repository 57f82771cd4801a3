// Stand-in for the offer-wall SDK's Logger: logs to android.util.Log only when enabled and at or above logLevel.
package utils

import android.util.Log

object Logger {
    enum class Level {
        VERBOSE, DEBUG, INFO, WARNING, ERROR
    }

    @Volatile
    var enabled: Boolean = true

    @Volatile
    var logLevel: Level = Level.INFO

    fun debug(tag: String, message: String) {
        if (isLoggable(Level.DEBUG)) Log.d(tag, message)
    }

    fun warn(tag: String, message: String) {
        if (isLoggable(Level.WARNING)) Log.w(tag, message)
    }

    private fun isLoggable(level: Level): Boolean = enabled && level >= logLevel
}
