package com.pz.life.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun generateVideoThumbnailFromRegion(
    inputPath: String,
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    callback: ResultCallback,
    outputPath: String
) {
    val videoFrame = MediaProcessorPlugin.retrieveVideoFrame(inputPath)
    // Without a frame nothing is cropped; failure is reported as -1 on the main dispatcher.
    if (videoFrame == null) {
        withContext(Dispatchers.Main) {
            notifyRegionThumbnailFailed(callback)
        }
        return
    }

    // The region is cut before scaling and uses the same size limit as whole-frame thumbnails.
    val croppedBitmap = videoFrame.crop(x, y, width, height)
    val scaledBitmap = croppedBitmap.scaleDown(MediaConstants.THUMBNAIL_MAX_SIZE)

    // scaleDown may hand back the cropped bitmap itself; only free it when a new one was made
    if (croppedBitmap != scaledBitmap) {
        croppedBitmap.recycle()
    }

    withContext(Dispatchers.Main) {
        saveScaledRegionThumbnail(scaledBitmap, outputPath, callback)
    }
}
