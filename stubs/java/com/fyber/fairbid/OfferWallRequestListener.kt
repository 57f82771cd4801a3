// Stand-in for the offer-wall SDK's show request: what a show carries, and the listener that brings its outcome to the OfferWallListener.
package com.fyber.fairbid

import android.util.Log
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.ads.offerwall.ShowOptions
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.DownloaderUtil
import com.fyber.fairbid.internal.OfferWallAnalyticsReporter
import com.fyber.fairbid.internal.OfferWallStatusReporter
import requesters.ErrorCode
import java.util.concurrent.atomic.AtomicReference

/** The components a show uses. */
class OfferWallShowContext(
    val clockHelper: DownloaderUtil,
    val offerWallListener: AtomicReference<OfferWallListener?>,
    val analyticsReporter: OfferWallAnalyticsReporter,
    val context: ContextReference,
    val statusReporter: OfferWallStatusReporter
)

/** One show: the listener to tell, the reporter, when it was asked for and with which options. */
class OfferWallShowRequest(
    val offerWallListener: AtomicReference<OfferWallListener?>,
    val analyticsReporter: OfferWallAnalyticsReporter,
    val requestTimeMillis: Long,
    val showOptions: ShowOptions
)

/**
 * The outcome of an offer-wall request. The stand-in itself calls only [onRequestError] (no activity);
 * [onShow] and [onClose] are the remote service's answers, for a run to play.
 */
class OfferWallRequestListener(
    val showRequest: OfferWallShowRequest,
    val adId: String?,
    val showContext: OfferWallShowContext
) {
    fun onShow() {
        Log.d(TAG, "onShow(adId=$adId)")
        showRequest.offerWallListener.get()?.onShow(adId)
    }

    fun onClose() {
        Log.d(TAG, "onClose(adId=$adId)")
        showRequest.offerWallListener.get()?.onClose(adId)
    }

    fun onRequestError(error: ErrorCode) {
        Log.d(TAG, "onRequestError(adId=$adId, error=$error)")
        showRequest.offerWallListener.get()?.onShowError(adId, error)
    }

    private companion object {
        const val TAG = "OfferWallRequest"
    }
}
