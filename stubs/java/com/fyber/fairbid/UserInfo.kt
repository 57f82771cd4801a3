// Stand-in for the offer-wall SDK's UserInfo: the user's id; NOT_STARTED is the one held before the SDK starts.
package com.fyber.fairbid

class UserInfo(var id: String?) {

    override fun toString(): String = if (this === NOT_STARTED) "UserInfo.NOT_STARTED" else "UserInfo(id=$id)"

    companion object {
        val NOT_STARTED = UserInfo(null)
    }
}
