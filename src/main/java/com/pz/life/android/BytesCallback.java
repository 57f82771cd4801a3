/*
 * Callback that receives a single ByteBuffer value in one call.
 */
package com.pz.life.android;

import java.nio.ByteBuffer;

public interface BytesCallback {
	
	void onBytes(ByteBuffer value);
}
