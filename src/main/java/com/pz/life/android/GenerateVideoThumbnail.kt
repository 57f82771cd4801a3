/*
 * Takes a frame from the video, scales it to the thumbnail size limit and saves it, calling back
 * on the main thread.
 */
package com.pz.life.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun generateVideoThumbnail(
    inputPath: String,
    callback: ResultCallback,
    outputPath: String
) {
    val videoFrame = MediaProcessorPlugin.retrieveVideoFrame(inputPath)
    // No frame means result code -1, and nothing is written to outputPath.
    if (videoFrame == null) {
        withContext(Dispatchers.Main) {
            notifyThumbnailFailed(callback)
        }
        return
    }

    val scaledBitmap = videoFrame.scaleDown(MediaConstants.THUMBNAIL_MAX_SIZE)
    withContext(Dispatchers.Main) {
        saveScaledThumbnail(scaledBitmap, outputPath, callback)
    }
}
