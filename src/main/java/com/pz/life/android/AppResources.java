/*
 * Holds integer resource ids for the app icon and app name, grouped by resource type in nested
 * classes.
 */
package com.pz.life.android;

public final class AppResources {
	
	private AppResources() {}
	
	public static final class mipmap {
		
		private mipmap() {}
		
		public static int app_icon = 2131689472;
		public static int app_icon_round = 2131689516;
	}
	
	public static final class string {
		
		private string() {}
		
		public static int app_name = 2131886122;
	}
}
