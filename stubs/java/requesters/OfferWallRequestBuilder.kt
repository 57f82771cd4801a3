// Stand-in for the offer-wall SDK's offer-wall request: logs it and keeps it (lastRequest); the outcome is the remote service's.
package requesters

import android.app.Activity
import android.util.Log
import com.fyber.fairbid.OfferWallRequestListener

class OfferWallRequestBuilder private constructor(val listener: OfferWallRequestListener) {
    var adId: String? = null
        private set
    var closeOnRedirect: Boolean = false
        private set
    var customParams: Map<String, String> = emptyMap()
        private set
    private val extraParameters = linkedMapOf<String, String>()
    val parameters: Map<String, String>
        get() = extraParameters.toMap()

    fun adId(adId: String) = apply {
        Log.d(TAG, "adId($adId)")
        this.adId = adId
    }

    fun closeOnRedirect(closeOnRedirect: Boolean) = apply {
        Log.d(TAG, "closeOnRedirect($closeOnRedirect)")
        this.closeOnRedirect = closeOnRedirect
    }

    fun customParams(customParams: Map<String, String>) = apply {
        Log.d(TAG, "customParams($customParams)")
        this.customParams = customParams.toMap()
    }

    fun parameter(key: String, value: String) = apply {
        Log.d(TAG, "parameter($key, $value)")
        extraParameters[key] = value
    }

    /**
     * Without an activity, reports [ErrorCode.NULL_CONTEXT_REFERENCE] to the listener. Otherwise the request is
     * sent: it is kept in [lastRequest], and its [listener] waits for the remote service's answer.
     */
    fun request(activity: Activity?) {
        Log.d(
            TAG,
            "request(activity=$activity, adId=$adId, closeOnRedirect=$closeOnRedirect, " +
                "customParams=$customParams, parameters=$extraParameters)"
        )
        if (activity == null) {
            listener.onRequestError(ErrorCode.NULL_CONTEXT_REFERENCE)
        } else {
            lastRequest = this
        }
    }

    companion object {
        private const val TAG = "OfferWallRequestBuilder"

        /** The last request sent (with an activity); its listener awaits the answer. */
        @Volatile
        var lastRequest: OfferWallRequestBuilder? = null

        fun instance(listener: OfferWallRequestListener): OfferWallRequestBuilder {
            Log.d(TAG, "instance(listener=$listener)")
            return OfferWallRequestBuilder(listener)
        }
    }
}
