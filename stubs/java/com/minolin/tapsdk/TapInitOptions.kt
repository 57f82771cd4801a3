// Stand-in for the MinoLin tap SDK's TapInitOptions: user attributes to send when initializing.
package com.minolin.tapsdk

class TapInitOptions(
    val userAttributes: HashMap<String, Any>? = null,
    val clearPreviousAttributes: Boolean = false,
)
