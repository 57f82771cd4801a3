/*
 * Lists log levels with ordinals rising from DEBUG to ERROR.
 */
package com.pz.life.android;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LogLevel {
	DEBUG,
	INFO,
	WARN,
	ERROR;
	
	private static final EnumEntries<LogLevel> ENTRIES = EnumEntriesKt.enumEntries(values());
	
	public static EnumEntries<LogLevel> getEntries() {
		return ENTRIES;
	}
}
