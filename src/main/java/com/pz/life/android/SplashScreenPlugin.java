/*
 * Keeps one callback to run when the splash screen finishes; finish invokes it if one is set.
 */
package com.pz.life.android;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SplashScreenPlugin extends UnityPlugin {
	
	public static final SplashScreenPlugin INSTANCE = new SplashScreenPlugin();
	
	private SplashScreenPlugin() {}
	
	public final Function0<Unit> getOnFinish() {
		return onFinish;
	}
	
	public final void setOnFinish(Function0<Unit> callback) {
		onFinish = callback;
	}
	
	/**
	 * Does nothing when no callback is set, and the callback is not cleared, so a second call runs
	 * it again.
	 */
	public final void finish() {
		final Function0<Unit> callback = getOnFinish();
		
		if(callback != null) callback.invoke();
	}
	
	/**
	 * Static, so the callback outlives any instance.
	 */
	private static Function0<Unit> onFinish;
}
