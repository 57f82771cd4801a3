/*
 * Callback that receives a string value together with an integer result code.
 */
package com.pz.life.android;

public interface StringAndResultCallback {
	
	void onStringAndResult(String stringValue, int result);
}
