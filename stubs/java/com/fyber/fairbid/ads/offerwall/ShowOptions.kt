// Stand-in for the offer-wall SDK's ShowOptions: how the offer wall is to be shown.
package com.fyber.fairbid.ads.offerwall

data class ShowOptions(
    val closeOnRedirect: Boolean = false,
    val customParams: Map<String, String> = emptyMap()
)
