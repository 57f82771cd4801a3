/*
 * Reads the login environment, user id and session token from the PlayerPrefs file, each time a
 * property is read. The id and token keys embed the current environment, so a null environment
 * gives keys containing "null".
 */
package com.pz.life.android

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads Unity PlayerPrefs values directly from the Android shared preferences they are stored in.
 */
class UnityPlayerPreferences(context: Context) {

    private val preferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)

    val environment: String?
        get() = preferences.getString("Highrise.RemoteEnvironment", null)

    val localUserId: String?
        get() = preferences.getString("Highrise.${environment}.Login.UserId", null)

    val sessionToken: String?
        get() = preferences.getString("Highrise.${environment}.Login.SessionToken", null)

    companion object {
        private const val SHARED_PREFS_NAME = "com.pz.life.android.v2.playerprefs"
    }
}
