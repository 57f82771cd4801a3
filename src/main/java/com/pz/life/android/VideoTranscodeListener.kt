/*
 * Maps transcoder outcomes onto the shared result codes: 0 when completed, -2 when canceled, and
 * -1 when failed, after logging the error message; progress updates are ignored.
 */
package com.pz.life.android

import com.otaliastudios.transcoder.TranscoderListener

class VideoTranscodeListener(private val callback: ResultCallback) : TranscoderListener {
    override fun onTranscodeProgress(progress: Double) {
    }

    override fun onTranscodeCompleted(successCode: Int) {
        callback.onResult(0)
    }

    override fun onTranscodeCanceled() {
        callback.onResult(-2)
    }

    override fun onTranscodeFailed(exception: Throwable) {
        logError { "Video transcode failed: " + exception.message }
        callback.onResult(-1)
    }
}
