// Stand-in for the offer-wall SDK's VirtualCurrencyRequestOptions: what a currency request asks for.
package com.fyber.fairbid.ads.offerwall

data class VirtualCurrencyRequestOptions(
    val toastOnReward: Boolean = false,
    val currencyId: String? = null
)
