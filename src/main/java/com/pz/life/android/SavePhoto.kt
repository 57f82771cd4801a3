/*
 * Writes the photo bitmap to outputPath; a successful write recycles it and reports 0, a failed
 * write reports -1.
 */
package com.pz.life.android

import android.graphics.Bitmap

internal suspend fun savePhoto(
    scaledBitmap: Bitmap,
    outputPath: String,
    callback: ResultCallback
) {
    if (scaledBitmap.compress(outputPath)) {
        scaledBitmap.recycle()
        callback.onResult(0)
    } else {
        callback.onResult(-1)
    }
}
