// Stand-in for the MinoLin tap SDK's TRReward: one reward the service pays out to the user.
package com.minolin.tapsdk.models

data class TRReward(
    val transactionIdentifier: String,
    val placementIdentifier: String,
    val currencyName: String,
    val rewardAmount: Double,
    val payoutEventType: String,
    val placementTag: String,
)
