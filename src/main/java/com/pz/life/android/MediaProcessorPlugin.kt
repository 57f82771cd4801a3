package com.pz.life.android

import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Entry points of the media processing that Unity calls. Each runs off the main thread, and any
 * exception reports -1 through the callback, the code each of them gives for its own failures.
 */
object MediaProcessorPlugin : UnityPlugin() {

    private fun process(callback: ResultCallback, block: suspend CoroutineScope.() -> Unit) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                block()
            } catch (e: Exception) {
                logError { "Media processing failed: ${e.message}" }
                withContext(Dispatchers.Main) { callback.onResult(-1) }
            }
        }
    }

    /**
     * Returns null when the file can't be read or holds no frame.
     */
    suspend fun retrieveVideoFrame(path: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.retrieveVideoFrame()
        } catch (e: Exception) {
            logError { "Retrieving a video frame failed: ${e.message}" }
            null
        } finally {
            retriever.release()
        }
    }

    /**
     * Index of the first audio track, or -1 when there is none.
     */
    fun findAudioTrack(extractor: MediaExtractor): Int = (0 until extractor.trackCount).firstOrNull {
        extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
    } ?: -1

    /**
     * The format's maximum input size, or -1 when it gives none.
     */
    fun getBufferSize(format: MediaFormat): Int =
        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else -1

    fun generatePhotoThumbnail(inputPath: String, callback: ResultCallback, outputPath: String) = process(callback) {
        GeneratePhotoThumbnail(inputPath, callback, outputPath).run()
    }

    fun generatePhotoThumbnail(
        inputPath: String,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        callback: ResultCallback,
        outputPath: String,
    ) = process(callback) {
        GeneratePhotoThumbnailFromRegion(inputPath, x, y, width, height, callback, outputPath).run()
    }

    fun generateVideoThumbnail(inputPath: String, callback: ResultCallback, outputPath: String) = process(callback) {
        // Qualified, as the plain name would call this entry point again.
        com.pz.life.android.generateVideoThumbnail(inputPath, callback, outputPath)
    }

    fun generateVideoThumbnail(
        inputPath: String,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        callback: ResultCallback,
        outputPath: String,
    ) = process(callback) {
        generateVideoThumbnailFromRegion(inputPath, x, y, width, height, callback, outputPath)
    }

    fun processCroppedPhoto(
        inputPath: String,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        callback: ResultCallback,
        outputPath: String,
    ) = process(callback) {
        com.pz.life.android.processCroppedPhoto(inputPath, x, y, width, height, callback, outputPath)
    }

    fun trimAudio(inputPath: String, maxDurationInSeconds: Int, outputPath: String, callback: ResultCallback) =
        process(callback) {
            this.trimAudio(inputPath, maxDurationInSeconds, outputPath, callback)
        }

    /**
     * The video is scaled to at most VIDEO_MAX_SIZE; the listener reports the outcome.
     */
    fun transcodeVideo(inputPath: String, outputPath: String, callback: ResultCallback) = process(callback) {
        Transcoder.into(outputPath)
            .addDataSource(inputPath)
            .setVideoTrackStrategy(DefaultVideoStrategy.atMost(MediaConstants.VIDEO_MAX_SIZE).build())
            .setListener(VideoTranscodeListener(callback))
            .transcode()
    }
}
