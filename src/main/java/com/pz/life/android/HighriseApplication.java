/*
 * Application class that, on process start, first runs SafeDK's pre-create hook, then the normal
 * Application start-up, and then registers a foreground tracker for activity lifecycle events.
 * isInForeground answers from that tracker.
 */
package com.pz.life.android;

import android.app.Application;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class HighriseApplication extends Application {
	
	private final ForegroundTracker foregroundTracker = new ForegroundTracker();
	
	public static void performOnCreate(HighriseApplication application) {
		application.superOnCreate();
		
		application.registerActivityLifecycleCallbacks(application.foregroundTracker);
	}
	
	public final boolean isInForeground() {
		return this.foregroundTracker.isInForeground();
	}
	
	@Override
	public void onCreate() {
		Logger.d("SafeDK|SafeDK: App> Lcom/pz/life/android/HighriseApplication;->onCreate()V");
		DexBridge.appClassOnCreateBefore(this);
		performOnCreate(this);
	}
	
	/**
	 * Lets the static performOnCreate reach super.onCreate, which only an instance method of this
	 * class can call.
	 */
	private void superOnCreate() {
		super.onCreate();
	}
}
