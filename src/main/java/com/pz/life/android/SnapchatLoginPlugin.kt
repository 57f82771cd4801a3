package com.pz.life.android

import com.snap.loginkit.LoginStateCallback
import com.snap.loginkit.SnapLogin
import com.snap.loginkit.SnapLoginProvider
import com.snap.loginkit.exceptions.LoginException

/**
 * A plugin for managing Snapchat login functionality.
 *
 * This object extends [UnityPlugin] and implements [LoginStateCallback] to
 * handle the Snapchat login process. It provides methods to initialize
 * and manage the login state, as well as handling login callbacks.
 */
object SnapchatLoginPlugin : UnityPlugin(), LoginStateCallback {
	
	/**
	 * A getter, so SnapLoginProvider is asked again on every access instead of the instance being
	 * held here.
	 */
	private val snapLogin: SnapLogin get() = SnapLoginProvider.get(context)
	
	
	/**
	 * The string callback function that handles the result of the Snapchat login attempt.
	 */
	private var callback: StringCallback? = null
	
	/**
	 * Initializes the SnapLogin instance for managing login functionality.
	 *
	 * This method sets up the login state callback.
	 */
	@Suppress("unused")
	fun initialize() {
		// Login results reach the caller only through these state events, so this must run before
		// login.
		this.snapLogin.addLoginStateCallback(this)
	}
	
	
	/**
	 * Callback method that is invoked when the login process starts.
	 */
	override fun onStart() {
		// No action needed upon login start.
	}
	
	/**
	 * Callback method that is invoked when the login process is successful.
	 *
	 * @param accessToken The access token received upon successful login.
	 */
	override fun onSuccess(accessToken: String) {
		// Only the callback passed to the latest login call receives the token. If none is stored,
		// the result is dropped.
		callback?.onString(accessToken)
	}
	
	/**
	 * Callback method that gets invoked when the login process fails.
	 * Logs an error message with the exception details and invokes the callback with a `null` token.
	 *
	 * @param exception The exception that caused the login failure.
	 */
	override fun onFailure(exception: LoginException) {
		logError {"Snapchat login failed: ${exception.message}"}
		
		callback?.onString(null)
	}
	
	/**
	 * Callback method that is invoked when the user logs out.
	 */
	override fun onLogout() {
		// No action needed upon logout.
	}
	
	/**
	 * Initiates the Snapchat login process.
	 *
	 * @param callback A callback that will receive the login result. It accepts a string which is the access token on success or null on failure.
	 */
	@Suppress("unused")
	fun login(callback: StringCallback) {
		// Stored before the grant starts so the state events find it. Results arrive only if
		// initialize has registered this object.
		this.callback = callback
		
		this.snapLogin.startTokenGrant()
	}
	/**
	 * Releases resources by removing the login state callback and clearing
	 * the reference to the callback function. This method should be called
	 * when the login functionality is no longer needed.
	 */
	@Suppress("unused")
	fun release() {
		// After this, login results stop arriving until initialize is called again.
		this.snapLogin.removeLoginStateCallback(this)
		
		callback = null
	}
}
