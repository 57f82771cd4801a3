// Stand-in for the offer-wall SDK's VirtualCurrencySettings: the currency token and the listener for currency request outcomes.
package com.fyber.fairbid.internal

import com.fyber.fairbid.ads.offerwall.VirtualCurrencyListener

class VirtualCurrencySettings(
    val token: String?,
    val virtualCurrencyListener: VirtualCurrencyListener
)
