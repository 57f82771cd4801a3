/*
 * Lets Unity code pick images or videos through the Android photo picker and get local file copies
 * back as paths. onCreate registers a single-item and a multi-item launcher and empties the cache
 * media folder. pickMedia or pickMultipleMedia then stores the caller's callback and launches one
 * of them. The picker's URIs go to onMediaSelected, which copies each item into the cache on the
 * IO dispatcher, rewrites images upright and reports the paths with a result code. The stored
 * callback is shared state: a later pick call replaces it, and it is cleared once a result is
 * sent.
 */
package com.pz.life.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MediaPickerPlugin : UnityPlugin() {

    /**
     * Codes sent to the callback: success carries the path array, and both failure codes send null
     * instead.
     */
    private const val RESULT_OK = 0
    private const val RESULT_ERROR = -1
    private const val RESULT_FILE_TOO_BIG = -2

    private const val MAX_ITEMS = 9

    private var callback: StringArrayAndResultCallback? = null
    private var mediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null

    private var multipleMediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null

    /**
     * Creates the folder once, then copies items in order. The first failure throws out of map, so
     * the batch returns no paths, and files already copied stay until the next onCreate clears the
     * folder.
     */
    private suspend fun writeMediaToFile(mediaUris: List<Uri>) = withContext(Dispatchers.IO) {
        mediaDir.mkdirs()
        mediaUris.map { writeMediaToFile(it) }
    }

    private suspend fun writeMediaToFile(mediaUri: Uri): String {
        val inputStream =
            context.contentResolver.openInputStream(mediaUri) ?: throw IOException("Failed to open input stream")
        inputStream.use { input ->
            val mediaFile = File(mediaDir, generateFileName(mediaUri))
            mediaFile.createNewFile()

            FileOutputStream(mediaFile).use { output ->
                input.copyTo(output)
            }

            // The check runs only after the whole copy, so an oversized file is fully written and
            // then deleted.
            if (mediaFile.length() > MediaConstants.FILE_MAX_SIZE_IN_BYTES) {
                mediaFile.delete()
                throw FileSizeLimitExceededException()
            }

            val contentResolver = context.contentResolver
            // Anything not detected as an image is returned exactly as copied.
            if (!contentResolver.isImage(mediaUri)) return mediaFile.absolutePath

            var inputStream: FileInputStream? = null
            var bitmap: Bitmap? = null
            var rotatedBitmap: Bitmap? = null
            try {
                inputStream = FileInputStream(mediaFile)
                val imageRotation = contentResolver.getImageRotation(mediaUri)
                bitmap = BitmapFactory.decodeStream(inputStream)
                rotatedBitmap = bitmap?.rotate(imageRotation)

                if (rotatedBitmap == null) {
                    mediaFile.delete()
                    throw IOException("Failed to decode bitmap")
                }

                // The upright bitmap goes to a fresh name and the unrotated copy is removed, so
                // each item leaves one file.
                mediaFile.delete()

                val rotatedMediaFile = File(mediaDir, generateFileName(mediaUri))
                rotatedBitmap.compress(rotatedMediaFile.absolutePath)

                return rotatedMediaFile.absolutePath
            } finally {
                inputStream?.close()
                bitmap?.recycle()
                rotatedBitmap?.recycle()
            }
        }
    }

    private fun generateFileName(mediaUri: Uri): String {
        // Uses the MIME subtype as the extension, so image/jpeg gives "<uuid>.jpeg"; with no known
        // type the name has no extension.
        val fileExtension = context.contentResolver.getType(mediaUri)?.split("/")?.last()
        return "${UUID.randomUUID()}${fileExtension?.let { ".$it" } ?: ""}"
    }

    private val mediaDir: File
        get() = File(context.cacheDir, "media")

    private fun onMediaSelected(mediaUris: List<Uri>) {
        lifecycleScope.launch {
            // The catches are ordered so a size error maps to RESULT_FILE_TOO_BIG before the
            // general catch turns everything else into RESULT_ERROR.
            try {
                val mediaPaths = writeMediaToFile(mediaUris)
                callback?.onStringArrayAndResult(mediaPaths.toTypedArray(), RESULT_OK)
            } catch (e: FileSizeLimitExceededException) {
                logError { "Media file size exceeds the limit" }
                callback?.onStringArrayAndResult(null, RESULT_FILE_TOO_BIG)
            } catch (e: Exception) {
                logError { "Writing media to file failed: ${e.message}" }
                callback?.onStringArrayAndResult(null, RESULT_ERROR)
            } finally {
                // Clearing here means each callback receives at most one result.
                callback = null
            }
        }
    }

    /**
     * Must run while the activity can still register result launchers, that is before it is
     * started. Until this runs, the pick calls do nothing because the launchers are null.
     */
    fun onCreate() {
        multipleMediaPickerLauncher = activity.registerForActivityResult(
            ActivityResultContracts.PickMultipleVisualMedia(
                maxItems = MAX_ITEMS
            )
        ) { mediaUris ->
            onMediaSelected(mediaUris)
        }

        mediaPickerLauncher = activity.registerForActivityResult(
            ActivityResultContracts.PickVisualMedia(),
            onMediaSelected@{ mediaUri ->
                onMediaSelected(mediaUri?.let { listOf(it) } ?: listOf())
            })

        // Remove media files left over from previous runs
        if (mediaDir.exists()) mediaDir.listFiles()?.forEach { it.delete() }
    }

    @Suppress("unused")
    fun pickMedia(imageAndVideo: Boolean, callback: StringArrayAndResultCallback) {
        this.callback = callback
        val mediaType = if (imageAndVideo) {
            ActivityResultContracts.PickVisualMedia.ImageAndVideo
        } else {
            ActivityResultContracts.PickVisualMedia.ImageOnly
        }
        mediaPickerLauncher?.launch(PickVisualMediaRequest(mediaType))
    }

    @Suppress("unused")
    fun pickMultipleMedia(imageAndVideo: Boolean, callback: StringArrayAndResultCallback) {
        this.callback = callback
        val mediaType = if (imageAndVideo) {
            ActivityResultContracts.PickVisualMedia.ImageAndVideo
        } else {
            ActivityResultContracts.PickVisualMedia.ImageOnly
        }
        multipleMediaPickerLauncher?.launch(PickVisualMediaRequest(mediaType))
    }
}
