package com.pz.life.android

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * A plugin class for managing shared preferences within an Android application.
 *
 * This object extends `UnityPlugin` and provides methods to retrieve and set various types of
 * preferences using Android's SharedPreferences framework. It allows easy access to user settings
 * and configuration data.
 */
object PreferencesPlugin : UnityPlugin() {
	
	/**
	 * Null until getPreferences is called. Until then every getter returns its default or null,
	 * and every setter does nothing.
	 */
	private var preferences: SharedPreferences? = null
	
	/**
	 * Selects the file that all later calls read and write. Calling it again with another name
	 * switches to that file.
	 */
	fun getPreferences(name: String) {
		preferences = application.getSharedPreferences(name, Context.MODE_PRIVATE)
	}
	
	/**
	 * Retrieves a boolean preference value for the given key.
	 *
	 * @param key The key for which the preference value is to be retrieved.
	 * @param default Default value to be returned if there is no value present.
	 * @return The stored boolean value, or `default` if there is none.
	 */
	fun getBoolean(key: String, default: Boolean) =
		preferences?.getBoolean(key, default) ?: default
	
	/**
	 * Sets a boolean preference value for the given key.
	 *
	 * @param key The key for which the boolean value is to be set.
	 * @param value The boolean value to be associated with the key.
	 */
	fun setBoolean(key: String, value: Boolean) {
		// The KTX edit helper uses apply() by default, so later reads see the value at once while
		// the disk write happens in the background.
		preferences?.edit {
			putBoolean(key, value)
		}
	}
	
	/**
	 * Retrieves a string preference value associated with the specified key.
	 *
	 * @param key The key for which the associated string preference value is to be returned.
	 * @return The stored string value, or `null` if no value is found for the given key.
	 */
	fun getString(key: String): String? = preferences?.getString(key, null)
	
	/**
	 * Sets a string preference value for the given key.
	 *
	 * @param key The key for which the string value is to be set.
	 * @param value The string value to be associated with the key.
	 */
	fun setString(key: String, value: String) {
		preferences?.edit {
			putString(key, value)
		}
	}
	
	/**
	 * Retrieves a string array preference value associated with the specified key.
	 * @param key The key for which the associated string array preference
	 * value is to be returned.
	 * @return The stored string array value, or `null` if no value is
	 * found for the given key.
	 */
	fun getStringArray(key: String): Array<String>? =
		preferences?.getStringSet(key, null)?.toTypedArray()
	
	/**
	 * Sets a string array preference value for the given key.
	 *
	 * @param key The key for which the string array value is to be set.
	 * @param value The string array value to be associated with the key.
	 */
	fun setStringArray(key: String, value: Array<String>) {
		// Stored as a set, so duplicates collapse and order is not kept. For example, [a, b, a]
		// reads back as two elements in any order.
		preferences?.edit {
			putStringSet(key, value.toSet())
		}
	}
}
