// Stand-in for the offer-wall SDK's LogLevelMapper: gives a named logger carrying the Logger's current level (null when disabled).
package utils

import android.util.Log

object LogLevelMapper {
    fun toAdapter(name: String): AdapterLogger {
        Log.d("LogLevelMapper", "toAdapter($name)")
        return AdapterLogger(name, if (Logger.enabled) Logger.logLevel else null)
    }
}

data class AdapterLogger(val name: String, val level: Logger.Level?)
