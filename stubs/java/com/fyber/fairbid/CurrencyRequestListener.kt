// Stand-in for the offer-wall SDK's currency request outcome: forwards a success or an error to the virtual currency listener given at start.
package com.fyber.fairbid

import android.util.Log
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyListener
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions
import com.fyber.fairbid.internal.OfferWallAnalyticsReporter
import requesters.ErrorCode
import java.util.concurrent.atomic.AtomicReference

/** Tells the listener held in [listenerRef] (if any) how a currency request asked for at [requestTimeMillis] ended. */
class CurrencyRequestCallback(
    val listenerRef: AtomicReference<VirtualCurrencyListener?>,
    val reporter: OfferWallAnalyticsReporter,
    val requestTimeMillis: Long
) {
    fun onSuccess(currencyId: String, deltaOfCoins: Double) {
        Log.d(TAG, "onSuccess(currencyId=$currencyId, deltaOfCoins=$deltaOfCoins, requestTimeMillis=$requestTimeMillis)")
        listenerRef.get()?.onVirtualCurrencySuccess(currencyId, deltaOfCoins)
    }

    fun onError(currencyId: String?, error: ErrorCode) {
        Log.d(TAG, "onError(currencyId=$currencyId, error=$error, requestTimeMillis=$requestTimeMillis)")
        listenerRef.get()?.onVirtualCurrencyError(currencyId, error)
    }

    private companion object {
        const val TAG = "CurrencyRequest"
    }
}

/**
 * The outcome of a currency request. The stand-in itself calls only [onRequestError] (no activity);
 * [onRequestSuccess] is the remote service's answer, for a run to play.
 */
class CurrencyRequestListener(
    val options: VirtualCurrencyRequestOptions,
    val callback: CurrencyRequestCallback
) {
    fun onRequestSuccess(currencyId: String, deltaOfCoins: Double) {
        callback.onSuccess(currencyId, deltaOfCoins)
    }

    fun onRequestError(error: ErrorCode) {
        callback.onError(options.currencyId, error)
    }
}
