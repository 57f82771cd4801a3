/*
 * Callback that receives a single string value in one call.
 */
package com.pz.life.android;

public interface StringCallback {
	
	void onString(String value);
}
