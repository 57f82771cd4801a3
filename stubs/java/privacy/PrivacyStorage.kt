// Stand-in for the offer-wall SDK's PrivacyStorage: keeps the consents in SharedPreferences "offerwall_privacy" of the given context.
package privacy

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * Each call logs, then writes via apply(), seen in memory at once and on disk later; GDPR removal
 * deletes the key.
 */
object PrivacyStorage {
    private const val TAG = "PrivacyStorage"
    private const val PREFERENCES = "offerwall_privacy"
    private const val KEY_CCPA = "ccpa_string"
    private const val KEY_GDPR = "gdpr_consent"

    fun updateCCPAConsent(privacyString: String, context: Context) {
        Log.d(TAG, "updateCCPAConsent(privacyString=$privacyString)")
        preferences(context).edit().putString(KEY_CCPA, privacyString).apply()
    }

    fun updateGDPRConsent(consentGiven: Boolean, context: Context) {
        Log.d(TAG, "updateGDPRConsent(consentGiven=$consentGiven)")
        preferences(context).edit().putBoolean(KEY_GDPR, consentGiven).apply()
    }

    fun removeGDPRConsent(context: Context) {
        Log.d(TAG, "removeGDPRConsent()")
        preferences(context).edit().remove(KEY_GDPR).apply()
    }

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
