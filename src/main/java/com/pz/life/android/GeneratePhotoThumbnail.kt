/*
 * Decodes an image file, shrinks it to the thumbnail size limit, writes it to the output path and
 * reports the outcome to the callback on the main thread: 0 for success, -1 for failure.
 */
package com.pz.life.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GeneratePhotoThumbnail(private val inputPath: String, private val callback: ResultCallback, private val outputPath: String) {
    suspend fun run() {
        val bitmap = decodeBitmapFromFile(inputPath)

        // A null decode ends the run early with -1, so nothing is scaled or written.
        if (bitmap == null) {
            withContext(Dispatchers.Main) {
                callback.onResult(-1)
            }

            return
        }

        // scaleDown may hand back the same instance; only recycle the source when a new bitmap was made
        val scaledBitmap = bitmap.scaleDown(MediaConstants.THUMBNAIL_MAX_SIZE)
        if (bitmap != scaledBitmap) {
            bitmap.recycle()
        }

        withContext(Dispatchers.Main) {
            val success = scaledBitmap.compress(outputPath)

            if (success) {
                scaledBitmap.recycle()
                callback.onResult(0)
            } else {
                callback.onResult(-1)
            }
        }
    }
}
