// Stand-in for the offer-wall SDK's virtual currency listener: how a currency request ended.
package com.fyber.fairbid.ads.offerwall

import requesters.ErrorCode

interface VirtualCurrencyListener {
    fun onVirtualCurrencySuccess(currencyId: String, deltaOfCoins: Double)

    fun onVirtualCurrencyError(currencyId: String?, error: ErrorCode)
}
