/*
 * Singleton plugin that sends the current activity's task to the background.
 */
package com.pz.life.android;

public final class ActivityPlugin extends UnityPlugin {
	
	public static final ActivityPlugin INSTANCE = new ActivityPlugin();
	
	private ActivityPlugin() {}
	
	public final void moveTaskToBack() {
		// Passing true moves the task even when this activity is not its root.
		getActivity().moveTaskToBack(true);
	}
}
