package com.pz.life.android

import android.content.Intent
import android.net.Uri

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch

object VerifyAgePlugin : UnityPlugin() {

    /**
     * Extract the first path segment of the specified [url].
     *
     * @param url The URI from which to extract the first path segment.
     * @return The first path segment of the URI, or null if the URI has no path segments.
     */
    private fun getPathPrefix(url: Uri): String? {
        return if (url.pathSegments.isNotEmpty()) url.pathSegments[0] else null
    }

    private var verifyAgeDeferred: CompletableDeferred<VerifyAgeResult>? = null

    fun onNewIntent(intent: Intent?): Boolean {
        val data = intent?.data ?: return false
        return when (getPathPrefix(data)) {
            "verify-age-status" -> {
                val result = when (data.getQueryParameter("status")) {
                    "completed" -> VerifyAgeResult.SUCCESS
                    "failed" -> VerifyAgeResult.UNDERAGE
                    else -> VerifyAgeResult.CANNOT_DETERMINE
                }
                // Complete the deferred with the result from the status query parameter
                verifyAgeDeferred?.complete(result)
                true
            }
            else -> false
        }
    }

    fun verifyAge(
        url: String,
        callback: ResultCallback,
    ) {
        lifecycleScope.launch {
            val deferred = CompletableDeferred<VerifyAgeResult>()
            verifyAgeDeferred = deferred

            val result = try {
                WebPlugin.openUrl(url)
                deferred.await()
            } catch (e: Exception) {
                logError { "Age verification failed: ${e.message}" }
                VerifyAgeResult.ERROR
            }
            callback.onResult(result.ordinal)
            verifyAgeDeferred = null
        }
    }
}
