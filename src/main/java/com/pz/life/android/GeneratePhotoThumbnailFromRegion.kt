/*
 * Builds a thumbnail from one rectangle of an image file. The file is decoded, cut to x, y, width
 * and height, scaled down to the thumbnail limit and written to the output path. The callback then
 * gets 0 or -1 on the main thread.
 */
package com.pz.life.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GeneratePhotoThumbnailFromRegion(private val inputPath: String, private val x: Int, private val y: Int, private val width: Int, private val height: Int, private val callback: ResultCallback, private val outputPath: String) {
    suspend fun run() {
        val bitmap = decodeBitmapFromFile(inputPath)

        if (bitmap == null) {
            withContext(Dispatchers.Main) {
                callback.onResult(-1)
            }

            return
        }

        // Cropping comes before scaling, so the thumbnail limit applies to the cropped region, not
        // the whole image.
        val croppedBitmap = bitmap.crop(x, y, width, height)
        // Crop and scale may each return their input unchanged, so the earlier bitmap is recycled
        // only once it has been replaced.
        if (bitmap != croppedBitmap) {
            bitmap.recycle()
        }

        val scaledBitmap = croppedBitmap.scaleDown(MediaConstants.THUMBNAIL_MAX_SIZE)
        if (croppedBitmap != scaledBitmap) {
            croppedBitmap.recycle()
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
