/*
 * Tracks whether a HighriseActivity is currently resumed. The flag is set on resume and cleared on
 * pause; other activities and other lifecycle events leave it untouched. The tracker only receives
 * these calls once it is registered as lifecycle callbacks on the Application.
 */
package com.pz.life.android

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ForegroundTracker : Application.ActivityLifecycleCallbacks {
    var isInForeground = false

    override fun onActivityPaused(activity: Activity) {
        if (activity is HighriseActivity) {
            isInForeground = false
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is HighriseActivity) {
            isInForeground = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
