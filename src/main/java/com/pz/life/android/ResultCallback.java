package com.pz.life.android;

/**
 * Single-method callback that receives an integer result code.
 */
public interface ResultCallback {
	
	void onResult(int result);
}
