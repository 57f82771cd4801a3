package com.pz.life.android;

/**
 * The file limit is 100 * 1024 * 1024 = 104,857,600 bytes, well within int range.
 */
public final class MediaConstants {
	
	public static final MediaConstants INSTANCE = new MediaConstants();
	
	public static final int IMAGE_MAX_SIZE = 1080;
	public static final int THUMBNAIL_MAX_SIZE = 368;
	public static final int VIDEO_MAX_SIZE = 720;
	
	/**
	 * The maximum file size in bytes.
	 */
	public static final int FILE_MAX_SIZE_IN_BYTES = 100 * 1024 * 1024; // MB -> KB -> B
	
	private MediaConstants() {}
}
