// Stand-in for the offer-wall SDK's ErrorCode: why a call or request failed.
package requesters

enum class ErrorCode(val code: String) {
    SDK_NOT_STARTED("The SDK was not started"),
    NULL_CONTEXT_REFERENCE("No activity to make the request with")
}
