// Stand-in for the MinoLin tap SDK's LogUtils: forwards to android.util.Log.
package com.minolin.tapsdk.utils

import android.util.Log

object LogUtils {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun e(tag: String, msg: String, throwable: Throwable) {
        Log.e(tag, msg, throwable)
    }
}
