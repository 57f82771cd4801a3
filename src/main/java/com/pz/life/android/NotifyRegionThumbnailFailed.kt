/*
 * Reports region thumbnail failure to the callback as result code -1.
 */
package com.pz.life.android

internal fun notifyRegionThumbnailFailed(callback: ResultCallback) {
    callback.onResult(-1)
}
