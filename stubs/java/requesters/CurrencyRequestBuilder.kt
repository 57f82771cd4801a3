// Stand-in for the offer-wall SDK's currency request: logs it and keeps it (lastRequest); the outcome is the remote service's.
package requesters

import android.app.Activity
import android.util.Log
import com.fyber.fairbid.CurrencyRequestListener

class CurrencyRequestBuilder private constructor(val callback: CurrencyRequestListener) {
    var currencyId: String? = null
        private set
    var showToast: Boolean = false
        private set

    fun currencyId(currencyId: String) = apply {
        Log.d(TAG, "currencyId($currencyId)")
        this.currencyId = currencyId
    }

    fun applyShowToast(showToast: Boolean) = apply {
        Log.d(TAG, "applyShowToast($showToast)")
        this.showToast = showToast
    }

    /**
     * Without an activity, reports [ErrorCode.NULL_CONTEXT_REFERENCE] to the callback. Otherwise the request is
     * sent: it is kept in [lastRequest], and its [callback] waits for the remote service's answer.
     */
    fun request(activity: Activity?) {
        Log.d(TAG, "request(activity=$activity, currencyId=$currencyId, showToast=$showToast)")
        if (activity == null) {
            callback.onRequestError(ErrorCode.NULL_CONTEXT_REFERENCE)
        } else {
            lastRequest = this
        }
    }

    companion object {
        private const val TAG = "CurrencyRequestBuilder"

        /** The last request sent (with an activity); its callback awaits the answer. */
        @Volatile
        var lastRequest: CurrencyRequestBuilder? = null

        fun instance(callback: CurrencyRequestListener): CurrencyRequestBuilder {
            Log.d(TAG, "instance(callback=$callback)")
            return CurrencyRequestBuilder(callback)
        }
    }
}
