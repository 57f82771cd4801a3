// Stand-in for the offer-wall SDK's AdType: the ad type reported with an impression.
package com.fyber.fairbid

enum class AdType {
    OFFERWALL
}
