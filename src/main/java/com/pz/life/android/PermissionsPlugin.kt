package com.pz.life.android

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * A plugin class for managing permissions in the application.
 *
 * This object extends the `UnityPlugin` class and provides functionality for requesting and
 * checking permissions from the Android system.
 */
object PermissionsPlugin : UnityPlugin() {
	
	/**
	 * Callback for permission requests that returns true if permission is granted.
	 */
	private var callback: ((Boolean) -> Unit)? = null
	
	/**
	 * Handles the permission request result by invoking the stored callback.
	 *
	 * @param isGranted Whether the permission was granted or not.
	 */
	private fun onPermissionResult(isGranted: Boolean) {
		// Does nothing when no request has been made. The stored callback is kept after use.
		callback?.invoke(isGranted)
	}
	
	/**
	 * Checks if a specific permission has been granted by the user.
	 *
	 * @param permission The name of the permission to check.
	 * @return `true` if the permission is granted, otherwise `false`.
	 */
	fun isGranted(permission: String) =
		ContextCompat.checkSelfPermission(context, permission) ==
				PackageManager.PERMISSION_GRANTED
	
	/**
	 * Determines if the application should show an explanation for why a specific
	 * permission is needed before requesting it from the user.
	 *
	 * @param permission The name of the permission to check for rationale.
	 * @return `true` if an explanation should be shown to the user, otherwise `false`.
	 */
	private fun shouldShowPermissionRationale(permission: String) =
		ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
	
	/**
	 * Initializes the activity result launcher to handle permission requests.
	 */
	@Suppress("unused")
	fun onCreate() {
		// registerForActivityResult must be called before the activity is started, so this has to
		// run from the activity's onCreate.
		requestPermissionLauncher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission())
			{isGranted: Boolean -> onPermissionResult(isGranted)}
	}
	
	/**
	 * A property for managing the request for permissions.
	 *
	 * This property holds a reference to an [ActivityResultLauncher] that allows the
	 * application to request permissions from the user.
	 */
	private var requestPermissionLauncher: ActivityResultLauncher<String>? = null
	
	/**
	 * Requests a specific permission from the user.
	 * If the permission is already granted, it invokes the callback immediately.
	 *
	 * @param permission The name of the permission to request.
	 * @param callback A callback to receive the result of the permission request.
	 */
	@Suppress("unused")
	fun requestPermission(permission: String, callback: (Boolean) -> Unit) {
		// Order matters. An already granted permission answers true at once. When the system
		// advises a rationale, no request is launched and the caller gets false, so any
		// explanation is left to the caller.
		when {
			isGranted(permission) -> callback(true)
			shouldShowPermissionRationale(permission) -> {
				callback(false)
			}
			else -> {
				// Stored before launching so the result handler can reach it. This requires
				// onCreate to have run; otherwise nothing is launched and the callback is not
				// called.
				this.callback = callback
				requestPermissionLauncher?.launch(permission)
			}
		}
	}
}
