/*
 * Sends -1 to the callback and does no other work.
 */
package com.pz.life.android

internal class NotifyVideoThumbnailFailed(private val callback: ResultCallback) {
    suspend fun run() {
        callback.onResult(-1)
    }
}
