// Stand-in for the offer-wall SDK's OfferWallStartOptions: the options OfferWall.start was given.
package com.fyber.fairbid.ads

data class OfferWallStartOptions(
    val appId: String,
    val isVirtualCurrencyEnabled: Boolean,
    val autoRequestVirtualCurrencyAtSessionStart: Boolean
)
