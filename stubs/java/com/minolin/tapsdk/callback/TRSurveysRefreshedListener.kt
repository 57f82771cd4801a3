// Stand-in for the MinoLin tap SDK's TRSurveysRefreshedListener: told when the service refreshes a placement's surveys.
package com.minolin.tapsdk.callback

interface TRSurveysRefreshedListener {
    fun onSurveysRefreshedForPlacement(placementTag: String)
}
