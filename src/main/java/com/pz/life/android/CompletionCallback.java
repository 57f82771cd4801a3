package com.pz.life.android;

/**
 * Single-method callback that signals completion without a value.
 */
public interface CompletionCallback {
	
	void onComplete();
}
