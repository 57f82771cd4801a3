// Stand-in for the MinoLin tap SDK's TRError: an error code with its description.
package com.minolin.tapsdk.models

data class TRError(
    val code: Int,
    val description: String,
)
