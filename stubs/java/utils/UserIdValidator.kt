// Stand-in for the offer-wall SDK's UserIdValidator: a blank user id is invalid.
package utils

import android.util.Log

object UserIdValidator {
    fun isInvalid(userId: String): Boolean {
        Log.d("UserIdValidator", "isInvalid($userId)")
        return userId.isBlank()
    }
}
