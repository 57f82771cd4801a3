// Stand-in for the offer-wall SDK's OfferWallListener: how a show ended.
package com.fyber.fairbid.ads.offerwall

import requesters.ErrorCode

interface OfferWallListener {
    fun onShow(placementId: String?)

    fun onShowError(placementId: String?, error: ErrorCode)

    fun onClose(placementId: String?)
}
