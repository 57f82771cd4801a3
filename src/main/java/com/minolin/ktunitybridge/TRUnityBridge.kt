/*
 * Connects a Unity game to the MinoLin SDK through JVM static methods that callers invoke without
 * an instance. Requests arrive as plain strings and booleans, and fromJson turns JSON text into a
 * HashMap before it reaches the SDK. Results return in two ways: as direct return values (Booleans
 * or a JSON array string), or through UnityPlayer.UnitySendMessage to the "MinoLinSDK" game
 * object, whose method names must match each message name sent here. Every SDK error callback goes
 * through onMinoLinDidError, so Unity receives errors from every entry point as one message type.
 */
package com.minolin.ktunitybridge

import android.app.Activity
import com.minolin.tapsdk.TapInitOptions
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRSurveysRefreshedListener
import com.minolin.tapsdk.models.QQPayload
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRReward
import com.minolin.tapsdk.utils.LogUtils
import com.unity3d.player.UnityPlayer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

class TRUnityBridge {
    companion object {

        @JvmStatic
        fun sendUserAttributes(userAttributes: String) {
            // A blank string gives null and skips the SDK call. Malformed JSON gives an empty map,
            // which is still sent. In either case the log line below runs. The false argument
            // matches calling the two-argument overload with clearPreviousAttributes set to false.
            val attributes = fromJson(userAttributes)
            attributes?.let {
                MinoLin.sendUserAttributes(it, false) { error ->
                    onMinoLinDidError(error)
                }
            }
            LogUtils.d("TRLog_KtBridge", "userAttributes: $attributes")
        }

        @JvmStatic
        fun showContent(placementTag: String) {
            // The null third argument means no custom parameters are attached; the overload taking
            // jsonCustomParameters fills this slot with parsed values.
            MinoLin.showContentForPlacement(
                placementTag,
                object : TRContentCallback {
                    override fun onMinoLinContentShown(placementTag: String) {
                        // The qualifier is required because, inside the anonymous object, an
                        // unqualified onMinoLinContentShown(placementTag) resolves to this
                        // override and recurses without end. onMinoLinDidDismiss needs no
                        // qualifier because its name differs.
                        this@Companion.onMinoLinContentShown(placementTag)
                    }

                    override fun onMinoLinContentDismissed(placementTag: String) {
                        onMinoLinDidDismiss(placementTag)
                    }
                },
                null,
                { error ->
                    onMinoLinDidError(error)
                }
            )
        }

        @JvmStatic
        fun showSurveyForPlacement(placementTag: String, surveyId: String, jsonCustomParameters: String?) {
            // A null string ends the call after logging, so no survey is shown and Unity receives
            // no error message. Callers without parameters use the two-argument overload instead.
            if (jsonCustomParameters == null) {
                LogUtils.e("TRLog_KtBridge", "jsonCustomParameters is null")
                return
            }
            // A blank string yields null here, and the SDK then receives null parameters; invalid
            // JSON yields an empty map.
            val customParameters = fromJson(jsonCustomParameters)
            LogUtils.d("TRLog_KtBridge", "showSurveyForPlacement: $customParameters")
            MinoLin.showSurveyForPlacement(
                placementTag,
                surveyId,
                customParameters,
                object : TRContentCallback {
                    override fun onMinoLinContentShown(placementTag: String) {
                        this@Companion.onMinoLinContentShown(placementTag)
                    }

                    override fun onMinoLinContentDismissed(placementTag: String) {
                        onMinoLinDidDismiss(placementTag)
                    }
                },
                { error ->
                    onMinoLinDidError(error)
                }
            )
        }

        @JvmStatic
        fun showContent(placementTag: String, jsonCustomParameters: String?) {
            // convert jsonCustomParameters to HashMap<String, Any>
            if (jsonCustomParameters == null) {
                LogUtils.e("TRLog_KtBridge", "jsonCustomParameters is null")
                return
            }
            // Parsing follows the same blank and invalid rules as in showSurveyForPlacement; the
            // resulting map goes in the fourth argument position.
            val customParameters = fromJson(jsonCustomParameters)
            LogUtils.d("TRLog_KtBridge", "ShowContentWithParams: $customParameters")
            MinoLin.showContentForPlacement(
                placementTag,
                object : TRContentCallback {
                    override fun onMinoLinContentShown(placementTag: String) {
                        this@Companion.onMinoLinContentShown(placementTag)
                    }

                    override fun onMinoLinContentDismissed(placementTag: String) {
                        onMinoLinDidDismiss(placementTag)
                    }
                },
                customParameters,
                { error ->
                    onMinoLinDidError(error)
                }
            )
        }

        @JvmStatic
        fun sendUserAttributes(userAttributes: String, clearPreviousAttributes: Boolean) {
            val attributes = fromJson(userAttributes)
            attributes?.let {
                // The flag is forwarded unchanged, but when userAttributes is blank no call is
                // made, so the flag has no effect.
                MinoLin.sendUserAttributes(it, clearPreviousAttributes) { error ->
                    onMinoLinDidError(error)
                }
            }
            LogUtils.d("TRLog_KtBridge", "userAttributes: $attributes")
        }

        @JvmStatic
        fun showSurveyForPlacement(placementTag: String, surveyId: String) {
            // The null third argument is the custom-parameters slot that the three-argument
            // overload fills.
            MinoLin.showSurveyForPlacement(
                placementTag,
                surveyId,
                null,
                object : TRContentCallback {
                    override fun onMinoLinContentShown(placementTag: String) {
                        this@Companion.onMinoLinContentShown(placementTag)
                    }

                    override fun onMinoLinContentDismissed(placementTag: String) {
                        onMinoLinDidDismiss(placementTag)
                    }
                },
                { error ->
                    onMinoLinDidError(error)
                }
            )
        }

        @JvmStatic
        fun canShowContent(placementTag: String): Boolean {
            // The Boolean comes straight from the SDK; any error is also sent to Unity as
            // OnMinoLinDidError, in addition to whatever value is returned.
            return MinoLin.canShowContentForPlacement(placementTag = placementTag,
                onError = { error ->
                    onMinoLinDidError(error)
                }
            )
        }

        @JvmStatic
        fun getSurveysForPlacement(placementTag: String): String {
            val surveys = MinoLin.getSurveysForPlacement(
                placementTag = placementTag,
                onError = { e ->
                    onMinoLinDidError(e)
                })
            // Returning "[]" for null means the Unity side always receives a parseable JSON array.
            if (surveys == null) {
                return JSONArray().toString()
            }

            val surveysArray = JSONArray()
            // If building an entry throws, the exception is logged and the surveys added before it
            // are still returned; a failure on the third of five surveys gives a two-element
            // array. org.json drops any key whose value is null.
            try {
                surveys.forEach { survey ->
                    val surveyObject = JSONObject()
                    surveyObject.put("surveyIdentifier", survey.surveyId)
                    surveyObject.put("lengthInMinutes", survey.lengthInMinutes)
                    surveyObject.put("rewardAmount", survey.rewardAmount)
                    surveyObject.put("currencyName", survey.currencyName)
                    surveysArray.put(surveyObject)
                }
            } catch (e: Exception){
                LogUtils.e("TRLog_KtBridge", "getSurveysForPlacement failed", e)
            }
            return surveysArray.toString()
        }

        @JvmStatic
        fun hasSurveysForPlacement(placementTag: String): Boolean {
            return MinoLin.hasSurveysForPlacement(
                placementTag = placementTag,
                onError = { error ->
                    onMinoLinDidError(error)
                }
            )
        }

        @JvmStatic
        fun initialize(apiToken: String, userIdentifier: String, activity: Activity) {
            // token and onDeferredDeeplinkIdentified are passed as null; only onInitialize
            // produces the OnMinoLinSdkReady message.
            MinoLin.initialize(
                apiToken = apiToken,
                userId = userIdentifier,
                activity = activity,
                token = null,
                onError = { error ->
                    onMinoLinDidError(error)
                },
                onInitialize = {
                    onMinoLinSdkReady()
                },
                onDeferredDeeplinkIdentified = null
            )
        }

        @JvmStatic
        fun initializeWithUserAttributes(
            apiToken: String,
            userIdentifier: String,
            userAttributes: String,
            clearPreviousAttributes: Boolean,
            activity: Activity
        ) {
            // A blank string leaves userAttributes null inside TapInitOptions, and invalid JSON
            // leaves it an empty map.
            val attributes = fromJson(userAttributes)
            val options = TapInitOptions(
                userAttributes = attributes,
                clearPreviousAttributes = clearPreviousAttributes,
            )
            MinoLin.initialize(
                apiToken = apiToken,
                userId = userIdentifier,
                activity = activity,
                token = null,
                onError = { error ->
                    onMinoLinDidError(error)
                },
                onInitialize = {
                    onMinoLinSdkReady()
                },
                onDeferredDeeplinkIdentified = null,
                tapInitOptions = options
            )
        }

        @JvmStatic
        fun isReady(): Boolean {
            return MinoLin.isReady()
        }

        @JvmStatic
        fun setCallbackEnabled(callbackName: String, enable: Boolean) {
            // The accepted names equal the Unity message names that each handler later sends. Any
            // other string matches no branch and does nothing. Enabling registers a fresh handler;
            // disabling passes null to the same setter.
            when (callbackName) {
                "OnMinoLinQQDataReceived" -> {
                    if (enable) {
                        MinoLin.setQuickQuestionCallback { qq ->
                            onQuickQuestionDataReceived(qq)
                        }
                    } else {
                        MinoLin.setQuickQuestionCallback(null)
                    }
                }

                "OnMinoLinSurveysRefreshed" -> {
                    if (enable) {
                        MinoLin.setSurveysRefreshedListener(object: TRSurveysRefreshedListener {
                            override fun onSurveysRefreshedForPlacement(placementTag: String) {
                                onMinoLinSurveysRefreshedForPlacement(placementTag)
                            }
                        })
                    } else {
                        MinoLin.setSurveysRefreshedListener(null)
                    }
                }

                "OnMinoLinDidReceiveRewards" -> {
                    if (enable) {
                        MinoLin.setRewardCallback { rewards ->
                            onMinoLinDidReceiveRewards(rewards)
                        }
                    } else {
                        MinoLin.setRewardCallback(null)
                    }
                }
            }
        }

        @JvmStatic
        fun updateCurrentUser(userIdentifier: String) {
            MinoLin.setUserIdentifier(userIdentifier)
        }


        private fun onQuickQuestionDataReceived(qqPayload: QQPayload) {
            // Needs a kotlinx serializer for QQPayload; the encoded JSON string is the message
            // argument.
            val serialized = Json.encodeToString(qqPayload)
            UnityPlayer.UnitySendMessage("MinoLinSDK", "OnMinoLinQQDataReceived", serialized)
        }

        private fun onMinoLinSdkReady() {
            // The ready signal carries no payload; Unity reacts to the message name alone.
            UnityPlayer.UnitySendMessage("MinoLinSDK", "OnMinoLinSdkReady", "")
        }

        private fun onMinoLinDidError(error: TRError) {
            // Produces, for example, {"errorCode":3,"errorDescription":"..."}; a null description
            // is left out because org.json removes keys that are put with null.
            val jsonObject = JSONObject()
            jsonObject.put("errorCode", error.code)
            jsonObject.put("errorDescription", error.description)
            UnityPlayer.UnitySendMessage("MinoLinSDK", "OnMinoLinDidError", jsonObject.toString())
        }

        private fun onMinoLinContentShown(placementTag: String) {
            UnityPlayer.UnitySendMessage("MinoLinSDK", "OnMinoLinContentShown", placementTag)
        }

        private fun onMinoLinDidDismiss(placementTag: String) {
            UnityPlayer.UnitySendMessage("MinoLinSDK", "OnMinoLinContentDismissed", placementTag)
        }

        private fun onMinoLinSurveysRefreshedForPlacement(placementTag: String) {
            UnityPlayer.UnitySendMessage("MinoLinSDK", "OnMinoLinSurveysRefreshedForPlacement", placementTag)
        }

        /**
         * The list may hold null elements, and each one still produces an array entry.
         */
        private fun onMinoLinDidReceiveRewards(rewards: List<TRReward?>) {
            val rewardJsonArray = JSONArray()


            // Every field is read through ?., so a null reward becomes {} because org.json removes
            // keys that are put with null.
            rewards.forEach { reward ->
                val rewardJson = JSONObject().apply {
                    put("transactionIdentifier", reward?.transactionIdentifier)
                    put("placementIdentifier", reward?.placementIdentifier)
                    put("currencyName", reward?.currencyName)
                    // The amount is converted with toInt before it is stored, so Unity receives an
                    // integer or no key at all.
                    put("rewardAmount", reward?.rewardAmount?.toInt())
                    put("payoutEvent", reward?.payoutEventType)
                    put("placementTag", reward?.placementTag)
                }

                rewardJsonArray.put(rewardJson)
            }

            // Logging happens after the message is sent and prints the SDK objects, not the JSON.
            UnityPlayer.UnitySendMessage("MinoLinSDK", "OnMinoLinDidReceiveRewards", rewardJsonArray.toString())
            LogUtils.d("TRLog_KtBridge", "onMinoLinDidReceiveRewards: $rewards")
        }


        /**
         * Copies the top-level keys of a JSON object into a HashMap. '{"level":5,"vip":true}'
         * gives {level=5, vip=true}, and a blank string gives null. Text that fails to parse gives
         * an empty map, because the constructor throws before any key is copied. Nested values
         * stay as JSONObject or JSONArray, and a JSON null is stored as JSONObject.NULL.
         */
        internal fun fromJson(jsonString: String?): HashMap<String, Any>? {
            if (jsonString.isNullOrBlank()) return null
            val attributes = HashMap<String, Any>()
            try {
                val jsonObject = JSONObject(jsonString)
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = jsonObject.get(key)
                    attributes[key] = value
                }
            } catch (e: Exception) {
                LogUtils.e("TRLog_KtBridge", "fromJson failed", e)
            }
            return attributes
        }
    }
}
