// Stand-in for the offer-wall SDK's Configs: holds the current UserInfo, UserInfo.NOT_STARTED until the SDK builder starts.
package com.fyber

import com.fyber.fairbid.UserInfo

class Configs {
    @Volatile
    var userInfo: UserInfo = UserInfo.NOT_STARTED
}
