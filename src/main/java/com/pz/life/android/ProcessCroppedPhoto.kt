package com.pz.life.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun processCroppedPhoto(
    inputPath: String,
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    callback: ResultCallback,
    outputPath: String
) {
    val originalBitmap = decodeBitmapFromFile(inputPath)
    // A file that cannot be decoded ends here, with -1 delivered on the main dispatcher.
    if (originalBitmap == null) {
        withContext(Dispatchers.Main) {
            notifyPhotoFailed(callback)
        }
        return
    }

    val croppedBitmap = originalBitmap.crop(x, y, width, height)
    // Photos are scaled to IMAGE_MAX_SIZE instead of the THUMBNAIL_MAX_SIZE used for video
    // thumbnails.
    val scaledBitmap = croppedBitmap.scaleDown(MediaConstants.IMAGE_MAX_SIZE)

    // scaleDown may hand back the cropped bitmap itself; only free it when a new one was made
    if (scaledBitmap != croppedBitmap) {
        croppedBitmap.recycle()
    }

    withContext(Dispatchers.Main) {
        savePhoto(scaledBitmap, outputPath, callback)
    }
}
