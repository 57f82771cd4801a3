// Stand-in for the offer-wall SDK's SdkHolder: the shared components OfferWall uses (context, options, listeners, executor, reporters, clock).
package com.fyber.fairbid.internal

import android.app.Activity
import android.content.Context
import android.util.Log
import com.fyber.fairbid.AdType
import com.fyber.fairbid.ads.OfferWallStartOptions
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.ads.offerwall.ShowOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyListener
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

object SdkHolder {
    val components = Components()
    val coreComponents = CoreComponents(components.context)

    class Components {
        val context = ContextReference()
        val startOptions = AtomicReference<OfferWallStartOptions?>(null)
        val offerWallListener = AtomicReference<OfferWallListener?>(null)
        val onCurrencyUpdateListener = AtomicReference<VirtualCurrencyListener?>(null)
        val scheduledExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "offerwall-scheduler").apply { isDaemon = true }
        }
        val offerWallAnalyticsReporter = OfferWallAnalyticsReporter()
        val offerWallStatusReporter = OfferWallStatusReporter()
        val downloaderUtil = DownloaderUtil()
    }

    class CoreComponents(val contextReference: ContextReference)
}

/** The user's foreground activity (weakly held) and the application context taken from it. */
class ContextReference {
    @Volatile
    private var activity: WeakReference<Activity>? = null

    lateinit var applicationContext: Context
        private set

    val foregroundActivity: Activity?
        get() = activity?.get()

    fun updateUserForegroundActivity(activity: Activity?) {
        Log.d("ContextReference", "updateUserForegroundActivity(activity=$activity)")
        this.activity = activity?.let { WeakReference(it) }
        if (activity != null) {
            applicationContext = activity.applicationContext
        }
    }
}

/** Analytics events; each is only logged. */
class OfferWallAnalyticsReporter {
    fun reportStart() {
        Log.d(TAG, "reportStart()")
    }

    fun reportCurrencyRequest(options: VirtualCurrencyRequestOptions) {
        Log.d(TAG, "reportCurrencyRequest(options=$options)")
    }

    fun reportShowRequest(showOptions: ShowOptions, adId: String?, hasOdtId: Boolean) {
        Log.d(TAG, "reportShowRequest(showOptions=$showOptions, adId=$adId, hasOdtId=$hasOdtId)")
    }

    fun reportPrivacyConsent(consent: OfferWallPrivacyConsent) {
        Log.d(TAG, "reportPrivacyConsent(consent=$consent)")
    }

    private companion object {
        const val TAG = "OfferWallAnalytics"
    }
}

/** Impressions (only logged) and the device id provider. */
class OfferWallStatusReporter {
    val deviceIdProvider = DeviceIdProvider()

    fun reportImpression(adType: AdType) {
        Log.d("OfferWallStatus", "reportImpression(adType=$adType)")
    }
}

class DeviceIdProvider {
    val oneDtId = OneDtId()
}

/** The ODT id: empty until known; set it to give one. */
class OneDtId {
    @Volatile
    var id: String = ""
}

/** The clock. */
class DownloaderUtil {
    val currentTimeMillis: Long
        get() = System.currentTimeMillis()
}
