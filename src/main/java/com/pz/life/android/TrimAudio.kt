/*
 * Copies the audio track of a media file into an MPEG-4 file, keeping only its final
 * maxDurationInSeconds and leaving the samples undecoded. Compressed samples go from a
 * MediaExtractor straight into a MediaMuxer until end of stream or coroutine cancellation. The
 * callback then receives 0 on the main dispatcher.
 */
package com.pz.life.android

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.trimAudio(
    inputPath: String,
    maxDurationInSeconds: Int,
    outputPath: String,
    callback: ResultCallback
) {
    val extractor = MediaExtractor()
    var muxer: MediaMuxer? = null
    // Both are released in the finally block, also when reading or writing throws.
    try {
        extractor.setDataSource(inputPath)
        val audioTrackIndex = MediaProcessorPlugin.findAudioTrack(extractor)
        extractor.selectTrack(audioTrackIndex)
        val format = extractor.getTrackFormat(audioTrackIndex)
        val originalDuration = format.getLong(MediaFormat.KEY_DURATION)
        val maxDurationInMicroSeconds = TimeUnit.SECONDS.toMicros(maxDurationInSeconds.toLong())
        // Example: a 90 s track with a 60 s limit starts at 30,000,000 µs, and a shorter track
        // gives a negative value that is clamped to 0.
        var startTimeInMicroSeconds = originalDuration - maxDurationInMicroSeconds
        startTimeInMicroSeconds = Math.max(0, startTimeInMicroSeconds)
        var maxInputSize = MediaProcessorPlugin.getBufferSize(format)
        if (maxInputSize < 0) {
            // Falls back to 1 MiB when getBufferSize reports a negative size.
            maxInputSize = 1024 * 1024
        }
        val byteBuffer = ByteBuffer.allocate(maxInputSize)
        muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val trackIndex = muxer.addTrack(format)
        // Keep only the last maxDurationInSeconds of the track
        if (originalDuration > maxDurationInMicroSeconds) {
            // Lands on the nearest sync sample, so the kept span can differ slightly from the
            // limit.
            extractor.seekTo(startTimeInMicroSeconds, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
        }
        val bufferInfo = MediaCodec.BufferInfo()
        muxer.start()
        // Checking isActive lets cancellation stop the copy between samples.
        while (isActive) {
            bufferInfo.offset = 0
            bufferInfo.size = extractor.readSampleData(byteBuffer, bufferInfo.offset)
            // A negative size means no samples remain.
            if (bufferInfo.size < 0) {
                bufferInfo.size = 0
                break
            }
            // Source timestamps are kept unchanged, so trimmed output starts at the seek time
            // rather than zero.
            bufferInfo.presentationTimeUs = extractor.sampleTime
            bufferInfo.flags = extractor.sampleFlags
            muxer.writeSampleData(trackIndex, byteBuffer, bufferInfo)
            extractor.advance()
        }
        muxer.stop()
    } finally {
        muxer?.release()
        extractor.release()
    }
    withContext(Dispatchers.Main) { callback.onResult(0) }
}
