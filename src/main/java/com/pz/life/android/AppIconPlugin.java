/*
 * Switches the launcher icon by enabling one of a set of activity components, one per AppIcon
 * constant, each named by appending the constant's name to a fixed activity class name. setAppIcon
 * enables the component whose ordinal matches the index and disables the rest; getCurrentAppIcon
 * reports the ordinal of the first enabled one.
 */
package com.pz.life.android;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.function.Consumer;

public final class AppIconPlugin extends UnityPlugin {
	
	public static final AppIconPlugin INSTANCE = new AppIconPlugin();
	
	private AppIconPlugin() {}
	
	private final ComponentName getComponentName(final AppIcon appIcon) {
		return new ComponentName(getApplication().getPackageName(), "com.pz.life.android.HighriseActivity" + appIcon.name());
	}
	
	private final PackageManager getPackageManager() {
		return getApplication().getPackageManager();
	}
	
	/**
	 * Components left in their default state do not count as enabled, so if none is explicitly
	 * enabled the result falls back to 0, the Default icon.
	 */
	public final int getCurrentAppIcon() {
		return Arrays.stream(AppIcon.values()).filter(appIcon -> {
			return this.getPackageManager().getComponentEnabledSetting(this.getComponentName(appIcon)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		}).findFirst().map(Enum::ordinal).orElse(0);
	}
	
	/**
	 * An index outside the constant range, such as -1 or 25, disables every component.
	 */
	public final void setAppIcon(final int appIconIndex) {
		Arrays.stream(AppIcon.values()).forEachOrdered(new Consumer<AppIcon>() {
			
			// Counts visits to stand in for the ordinal; forEachOrdered visits in declaration
			// order, so index 2 enables MaterialSilver.
			private int count = 0;
			
			@Override
			public void accept(AppIcon appIcon) {
				final int state = count == appIconIndex
								  ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
								  : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
				
				INSTANCE.getPackageManager().setComponentEnabledSetting(
						INSTANCE.getComponentName(appIcon),
						state,
						PackageManager.DONT_KILL_APP);
				
				count++;
			}
		});
	}
}
