// Stand-in for the MinoLin tap SDK's TRContentCallback: told when content for a placement is shown and dismissed.
package com.minolin.tapsdk.callback

interface TRContentCallback {
    fun onMinoLinContentShown(placementTag: String)

    fun onMinoLinContentDismissed(placementTag: String)
}
