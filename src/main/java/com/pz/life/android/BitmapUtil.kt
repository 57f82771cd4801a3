/*
 * Helpers for decoding, orienting, cropping, scaling and saving bitmaps. Decoding and WEBP writing
 * are suspend functions on the IO dispatcher. Rotation, cropping and scaling run on the caller's
 * thread and return either the receiver or a new bitmap. EXIF rotation from getImageRotation can
 * be passed to rotate before cropping, scaling and compressing.
 */
package com.pz.life.android

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.pz.life.android.isValid as isValidRegion
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

private const val IMAGE_COMPRESSION_QUALITY = 90 // out of 100

/**
 * Returns what Bitmap.compress reports, or false if the file cannot be opened; an opened stream is
 * closed in every case.
 */
suspend fun Bitmap.compress(filePath: String): Boolean = withContext(Dispatchers.IO) {
    var fos: FileOutputStream? = null

    try {
        fos = FileOutputStream(filePath)
        compress(Bitmap.CompressFormat.WEBP, IMAGE_COMPRESSION_QUALITY, fos)
    } catch (e: FileNotFoundException) {
        logError { "Bitmap compression failed: ${e.message}" }
        false
    } finally {
        fos?.close()
    }
}

fun Bitmap.crop(x: Int, y: Int, width: Int, height: Int): Bitmap {
    val cropRect = Rect(x, y, x + width, y + height)
    val rect = Rect(0, 0, this.width, this.height)
    // Crops only when the rectangle lies inside the bitmap, has positive size and differs from the
    // whole image; otherwise the receiver is returned.
    return if (rect != cropRect && rect.contains(cropRect) && cropRect.isValidRegion()) {
        Bitmap.createBitmap(this, x, y, width, height).also {
            // The source is recycled once a distinct copy exists, so callers must switch to the
            // returned bitmap.
            if (it != this) recycle()
        }
    } else this
}

suspend fun decodeBitmapFromFile(
    filePath: String
): Bitmap? = withContext(Dispatchers.IO) {
    BitmapFactory.decodeFile(filePath)
}

fun ContentResolver.getImageRotation(
    uri: Uri
): Int {
    val exif = openInputStream(uri)?.run {
        ExifInterface(this).also {
            close()
        }
    } ?: return 0

    // Flipped or transposed orientations fall through to 0, as does an unreadable stream.
    return when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
}

fun ContentResolver.isImage(uri: Uri): Boolean = getType(uri)?.let {
    it.startsWith("image/")
        && !it.endsWith("gif")
} ?: false

fun Rect.isValid(): Boolean =
    width() > 0 && height() > 0

fun Bitmap.rotate(degrees: Int): Bitmap {
    val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

fun Bitmap.scaleDown(maxSize: Int): Bitmap {
    val maxImageSize = maxSize.toFloat()
    // Example: 2000x1000 with maxSize 500 gives ratio 0.25 and a 500x250 result; smaller images
    // are returned unchanged.
    val ratio = minOf(
        maxImageSize / width,
        maxImageSize / height
    )
    if (ratio >= 1) return this

    val width = (ratio * this.width).roundToInt()
    val height = (ratio * this.height).roundToInt()
    return Bitmap.createScaledBitmap(this, width, height, true)
}
