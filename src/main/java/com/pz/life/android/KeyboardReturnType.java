/*
 * Lists the return key kinds a keyboard can show: default, send or search.
 */
package com.pz.life.android;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KeyboardReturnType {
	Default,
	Send,
	Search;
	
	private static final EnumEntries<KeyboardReturnType> ENTRIES = EnumEntriesKt.enumEntries(values());
	
	public static EnumEntries<KeyboardReturnType> getEntries() {
		return ENTRIES;
	}
}
