package com.pz.life.android.plugin;

public final class PluginResourceIds {
	
	private PluginResourceIds() {}
	
	/**
	 * These IDs are not final, so javac does not inline them into callers.
	 */
	public static final class id {
		
		private id() {}
		
		public static int splashView = R.id.splashView;
	}
	
	public static final class string {
		
		private string() {}
		
		public static int no_internet_error = R.string.no_internet_error;
		public static int chrome_not_installed = R.string.chrome_not_installed;
	}
	
	public static final class color {
		
		private color() {}
		
		public static int background = R.color.background;
	}
}
