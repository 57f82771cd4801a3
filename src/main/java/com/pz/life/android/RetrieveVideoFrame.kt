/*
 * Extension that hands back the retriever's frame as a nullable bitmap.
 */
package com.pz.life.android

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

suspend fun MediaMetadataRetriever.retrieveVideoFrame(): Bitmap? = frameAtTime
