package com.pz.life.android;

/**
 * Thrown when a picked media file is larger than MediaConstants.FILE_MAX_SIZE_IN_BYTES.
 */
public final class FileSizeLimitExceededException extends Exception {
}
