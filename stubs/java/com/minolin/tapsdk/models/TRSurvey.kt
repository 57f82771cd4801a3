// Stand-in for the MinoLin tap SDK's survey model: one survey offered on a placement.
package com.minolin.tapsdk.models

data class TRSurvey(
    val surveyId: String,
    val lengthInMinutes: Int,
    val rewardAmount: Double,
    val currencyName: String,
)
