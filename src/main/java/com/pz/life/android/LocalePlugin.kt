/*
 * Exposes locale, country and time-zone details to Unity. Most values are read directly from the
 * configuration, the telephony service or the default time zone. The Play Store country is fetched
 * asynchronously through a short-lived billing client, and the result is reported through a
 * StringCallback.
 */
package com.pz.life.android

import android.telephony.TelephonyManager
import android.text.format.DateUtils
import androidx.core.content.ContextCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import java.util.Locale
import java.util.TimeZone

object LocalePlugin : UnityPlugin() {

  private fun getDefaultLocale(): Locale? {
    return context.resources.configuration.locales[0]
  }

  fun getCultureName(): String? {
    // For example, English in the United States gives en-US, and a locale with no country gives
    // en-.
    return getDefaultLocale()?.run { "$language-$country" }
  }

  /**
   * Every failure path passes null to the callback. The success path passes the billing config's
   * country code, and every path that has a connection ends it.
   */
  fun getGooglePlayCountryCode(stringCallback: StringCallback) {
    try {
      val client = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener { _, _ -> }
        .build()

      client.startConnection(
        object : BillingClientStateListener {
          override fun onBillingSetupFinished(result: BillingResult) {
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
              stringCallback.onString(null)
              client.endConnection()
            } else {
              val params = GetBillingConfigParams.newBuilder().build()
              client.getBillingConfigAsync(params) { _, config ->
                stringCallback.onString(config?.countryCode)
                client.endConnection()
              }
            }
          }
          override fun onBillingServiceDisconnected() {
            stringCallback.onString(null)
            client.endConnection()
          }
        })
    } catch (e: Exception) {
      stringCallback.onString(null)
    }
  }

  fun getLanguage(): String? {
    return getDefaultLocale()?.language
  }

  fun getNetworkCountryIso(): String? {
    return ContextCompat.getSystemService(context, TelephonyManager::class.java)?.networkCountryIso
  }

  fun getTimezoneName(): String {
    return TimeZone.getDefault().id
  }

  fun getTimezoneOffsetInHours(): Int {
    // Uses rawOffset, so daylight saving is ignored, and the division truncates partial hours: an
    // offset of +5:30 gives 5.
    return (TimeZone.getDefault().rawOffset / DateUtils.HOUR_IN_MILLIS).toInt()
  }
}
