// Stand-in for the offer-wall SDK's privacy consents (CCPA string, GDPR consent) and the standards they belong to.
package com.fyber.fairbid.sdk.privacy

sealed class OfferWallPrivacyConsent {
    abstract val clearConsentOnInit: Boolean

    data class CCPA(
        val privacyString: String,
        override val clearConsentOnInit: Boolean = false
    ) : OfferWallPrivacyConsent()

    data class GDPR(
        val consentGiven: Boolean,
        override val clearConsentOnInit: Boolean = false
    ) : OfferWallPrivacyConsent()
}

enum class OfferWallPrivacyStandard {
    CCPA, GDPR
}
