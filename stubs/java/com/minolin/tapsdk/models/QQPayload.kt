// Stand-in for the MinoLin tap SDK's QQPayload: a quick question the service asks on a placement.
package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

@Serializable
data class QQPayload(
    val placementTag: String,
    val question: String,
    val answers: List<String>,
)
