package com.pz.life.android

import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdClient
import com.google.android.gms.appset.AppSetIdInfo
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A plugin class for handling security-related operations such as retrieving
 * advertising identifiers and Android ID in an application context. This class
 * extends [UnityPlugin] and provides methods for obtaining user identification
 * information.
 */
object SecurityPlugin : UnityPlugin() {
	
	/**
	 * Retrieves the advertising ID for the current device.
	 *
	 * This method runs the retrieval in an asynchronous IO coroutine scope
	 * and returns the advertising ID as a String through the provided callback.
	 *
	 * @param callback A callback to receive the advertising ID.
	 */
	@Suppress("unused")
	fun getAdId(callback: StringCallback) {
		// getAdvertisingIdInfo blocks and must not run on the main thread, hence the IO
		// dispatcher. The callback is also invoked on that IO thread.
		lifecycleScope.launch(Dispatchers.IO) {
			try {
				callback.onString(getAdIdInternal())
			} catch (e: Exception) {
				// Errors not caught inside getAdIdInternal end up here, such as a repairable Play
				// Services error, and the caller gets null.
				logError {"Failed to get Ad ID: ${e.message}"}
				
				callback.onString(null)
			}
		}
	}
	
	/**
	 * Internal function to retrieve the advertising ID.
	 *
	 * @return The advertising ID as a String, or null if it cannot be retrieved.
	 * @throws GooglePlayServicesRepairableException If there is a repairable issue with Play Services.
	 */
	@Throws(GooglePlayServicesRepairableException::class)
	private fun getAdIdInternal(): String? {
		// Each catch branch yields null, so ?.id returns null instead of throwing when Play
		// Services is missing or unreachable.
		return try {
			AdvertisingIdClient.getAdvertisingIdInfo(context)
		} catch (e: IOException) {
			null
		} catch (e: GooglePlayServicesAvailabilityException) {
			null
		} catch (e: GooglePlayServicesNotAvailableException) {
			null
		}?.id
	}
	
	/**
	 * Retrieves the Android ID for the current device.
	 *
	 * This method obtains the Android ID using the Settings.Secure API.
	 *
	 * @return The Android ID as a String, or null if it cannot be retrieved.
	 */
	@Suppress("unused")
	fun getAndroidId(): String? =
		Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
	
	
	/**
	 * Retrieves the App Set ID in an asynchronous IO coroutine scope and
	 * passes it to the provided callback.
	 *
	 * @param callback A [StringCallback] to be invoked with the App Set ID or `null`
	 * if an error occurs.
	 */
	@Suppress("unused")
	fun getAppSetId(callback: StringCallback) {
		lifecycleScope.launch(Dispatchers.IO) {
			try {
				// getAppSetIdInfo returns a Task immediately and the id arrives later. Only
				// exceptions thrown while creating the client or the task reach the catch below; a
				// failed task reaches its failure listener.
				val client: AppSetIdClient = AppSet.getClient(application)
				val task = client.getAppSetIdInfo()
				
				// Without an executor, these listeners run on the main thread rather than the IO
				// thread.
				task.addOnSuccessListener {appSetIdInfo: AppSetIdInfo ->
					callback.onString(appSetIdInfo.id)
				}.addOnFailureListener {e: Exception ->
					logError {"Failed to get App Set ID: ${e.message}"}
					
					callback.onString(null)
				}
			} catch (e: Exception) {
				logError {"Failed to get App Set ID: ${e.message}"}
				
				callback.onString(null)
			}
		}
	}
}
