/*
 * Writes an already scaled bitmap to the output path. It reports 0 to the callback if the write
 * succeeds and -1 if it fails.
 */
package com.pz.life.android

import android.graphics.Bitmap

internal class SaveVideoThumbnail(private val scaledBitmap: Bitmap, private val outputPath: String, private val callback: ResultCallback) {
    suspend fun run() {
        val success = scaledBitmap.compress(outputPath)

        if (success) {
            scaledBitmap.recycle()
            callback.onResult(0)
        } else {
            callback.onResult(-1)
        }
    }
}
