/*
 * Callback that receives a string array together with an integer result code.
 */
package com.pz.life.android;

public interface StringArrayAndResultCallback {
	
	void onStringArrayAndResult(String[] stringValue, int result);
}
