package com.pz.life.android

import android.app.Activity
import android.os.Build

/**
 * A plugin class for tracking screenshot events in the application.
 *
 * This object extends `UnityPlugin` and provides functionality for registering and unregistering a screen capture callback
 * to monitor when screenshots are taken.
 */
object ScreenshotTrackerPlugin : UnityPlugin() {
	
	/**
	 * The callback to be invoked when a screenshot event occurs.
	 */
	private var callback: CompletionCallback? = null
	
	/**
	 * The screen capture callback instance used to track screenshot events.
	 */
	private var screenCaptureCallback: Any? = null
	
	/**
	 * Registers a tracker to listen for screenshot events.
	 *
	 * If the Android API level is 34 or higher, this method will create a new screen capture callback
	 * and register it to monitor screen capture events.
	 *
	 * @param callback The callback to be invoked when a screenshot is detected.
	 */
	fun registerTracker(callback: CompletionCallback) {
		// ScreenCaptureCallback exists only from API 34. On older versions nothing is registered
		// and the callback is never invoked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			this.callback = callback
			
			// A tracker registered before is replaced, so that it stops firing.
			(screenCaptureCallback as? Activity.ScreenCaptureCallback)?.let {
				activity.unregisterScreenCaptureCallback(it)
			}
			screenCaptureCallback = Activity.ScreenCaptureCallback {
				callback.onComplete()
			}
			
			// Events are delivered on the main thread through the activity's main executor.
			activity.registerScreenCaptureCallback(activity.mainExecutor,
					screenCaptureCallback as Activity.ScreenCaptureCallback)
		}
	}
	
	/**
	 * Unregisters the screenshot tracker and clears the callback.
	 *
	 * If the Android API level is 34 or higher, this method will remove the previously registered
	 * screen capture callback.
	 */
	fun unregisterTracker() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			callback = null
			
			// Requires a registerTracker call since the last unregister, because the stored field is
			// cleared here and cast without a null check.
			activity.unregisterScreenCaptureCallback(screenCaptureCallback as Activity.ScreenCaptureCallback)
			screenCaptureCallback = null
		}
	}
}
