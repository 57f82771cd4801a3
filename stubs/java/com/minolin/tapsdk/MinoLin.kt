// Stand-in for the MinoLin tap SDK's entry point: keeps user state, surveys and listeners; shows no UI.
package com.minolin.tapsdk

import android.app.Activity
import android.util.Log
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRSurveysRefreshedListener
import com.minolin.tapsdk.models.QQPayload
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRReward
import com.minolin.tapsdk.models.TRSurvey

object MinoLin {
    private const val TAG = "MinoLinStub"
    const val ERROR_NOT_READY = 1
    const val ERROR_INVALID_ARGUMENT = 2

    private var ready = false
    private var currentUserId: String? = null
    private val attributes = HashMap<String, Any>()
    private val surveysByPlacement = HashMap<String, List<TRSurvey>>()

    private var qqCallback: ((QQPayload) -> Unit)? = null
    private var refreshedListener: TRSurveysRefreshedListener? = null
    private var rewardsCallback: ((List<TRReward?>) -> Unit)? = null

    /** The user id given to initialize or setUserIdentifier. */
    val userId: String? get() = currentUserId

    /** A copy of the user attributes kept so far. */
    val userAttributes: Map<String, Any> get() = HashMap(attributes)

    /** Listeners kept for the remote service; a run calls them to play it. */
    val quickQuestionCallback: ((QQPayload) -> Unit)? get() = qqCallback
    val surveysRefreshedListener: TRSurveysRefreshedListener? get() = refreshedListener
    val rewardCallback: ((List<TRReward?>) -> Unit)? get() = rewardsCallback

    fun initialize(
        apiToken: String,
        userId: String,
        activity: Activity,
        token: String?,
        onError: (TRError) -> Unit,
        onInitialize: () -> Unit,
        onDeferredDeeplinkIdentified: ((String) -> Unit)?,
        tapInitOptions: TapInitOptions? = null,
    ) {
        Log.d(
            TAG,
            "initialize(apiToken=$apiToken, userId=$userId, activity=$activity, token=$token, " +
                "userAttributes=${tapInitOptions?.userAttributes}, " +
                "clearPreviousAttributes=${tapInitOptions?.clearPreviousAttributes})"
        )
        if (apiToken.isBlank() || userId.isBlank()) {
            onError(TRError(ERROR_INVALID_ARGUMENT, "apiToken and userId must not be blank"))
            return
        }
        currentUserId = userId
        if (tapInitOptions != null) {
            keepAttributes(tapInitOptions.userAttributes, tapInitOptions.clearPreviousAttributes)
        }
        // Initialization completes at once on the calling thread, so onInitialize runs before
        // initialize returns, whereas the SDK itself becomes ready only after its service answers.
        ready = true
        onInitialize()
    }

    fun isReady(): Boolean {
        Log.d(TAG, "isReady() -> $ready")
        return ready
    }

    fun setUserIdentifier(userId: String) {
        Log.d(TAG, "setUserIdentifier($userId)")
        currentUserId = userId
    }

    fun sendUserAttributes(
        attributes: Map<String, Any>,
        clearPreviousAttributes: Boolean,
        onError: (TRError) -> Unit,
    ) {
        Log.d(TAG, "sendUserAttributes($attributes, clearPreviousAttributes=$clearPreviousAttributes)")
        if (!checkReady("sendUserAttributes", onError)) return
        keepAttributes(attributes, clearPreviousAttributes)
    }

    fun showContentForPlacement(
        placementTag: String,
        callback: TRContentCallback,
        customParameters: Map<String, Any>?,
        onError: (TRError) -> Unit,
    ) {
        Log.d(TAG, "showContentForPlacement($placementTag, customParameters=$customParameters)")
        if (!checkReady("showContentForPlacement", onError)) return
        // In this stub, shown and dismissed are reported back to back with nothing displayed,
        // whereas the SDK reports dismissal only once the user closes the content it shows.
        callback.onMinoLinContentShown(placementTag)
        callback.onMinoLinContentDismissed(placementTag)
    }

    fun showSurveyForPlacement(
        placementTag: String,
        surveyId: String,
        customParameters: Map<String, Any>?,
        callback: TRContentCallback,
        onError: (TRError) -> Unit,
    ) {
        Log.d(TAG, "showSurveyForPlacement($placementTag, $surveyId, customParameters=$customParameters)")
        if (!checkReady("showSurveyForPlacement", onError)) return
        // As with placement content, no survey is displayed here, and both callbacks fire at once
        // whatever surveyId is given.
        callback.onMinoLinContentShown(placementTag)
        callback.onMinoLinContentDismissed(placementTag)
    }

    fun canShowContentForPlacement(placementTag: String, onError: (TRError) -> Unit): Boolean {
        Log.d(TAG, "canShowContentForPlacement($placementTag)")
        return checkReady("canShowContentForPlacement", onError)
    }

    fun getSurveysForPlacement(placementTag: String, onError: (TRError) -> Unit): List<TRSurvey>? {
        Log.d(TAG, "getSurveysForPlacement($placementTag)")
        if (!checkReady("getSurveysForPlacement", onError)) return null
        return surveysByPlacement[placementTag] ?: emptyList()
    }

    fun hasSurveysForPlacement(placementTag: String, onError: (TRError) -> Unit): Boolean {
        Log.d(TAG, "hasSurveysForPlacement($placementTag)")
        if (!checkReady("hasSurveysForPlacement", onError)) return false
        return !surveysByPlacement[placementTag].isNullOrEmpty()
    }

    /** How a run gives the surveys the service would offer on a placement (not part of the SDK's calls). */
    fun setSurveysForPlacement(placementTag: String, surveys: List<TRSurvey>) {
        Log.d(TAG, "setSurveysForPlacement($placementTag, $surveys)")
        surveysByPlacement[placementTag] = surveys.toList()
    }

    fun setQuickQuestionCallback(callback: ((QQPayload) -> Unit)?) {
        Log.d(TAG, "setQuickQuestionCallback(${callback != null})")
        qqCallback = callback
    }

    fun setSurveysRefreshedListener(listener: TRSurveysRefreshedListener?) {
        Log.d(TAG, "setSurveysRefreshedListener(${listener != null})")
        refreshedListener = listener
    }

    fun setRewardCallback(callback: ((List<TRReward?>) -> Unit)?) {
        Log.d(TAG, "setRewardCallback(${callback != null})")
        rewardsCallback = callback
    }

    private fun keepAttributes(newAttributes: Map<String, Any>?, clearPrevious: Boolean) {
        if (clearPrevious) attributes.clear()
        if (newAttributes != null) attributes.putAll(newAttributes)
    }

    private fun checkReady(call: String, onError: (TRError) -> Unit): Boolean {
        if (ready) return true
        onError(TRError(ERROR_NOT_READY, "$call called before MinoLin is initialized"))
        return false
    }
}
