/*
 * Lists keyboard input kinds, plain and masked, for text, email, password and numbers.
 */
package com.pz.life.android;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KeyboardType {
	Text,
	EmailAddress,
	Password,
	Number,
	NumberPassword;
	
	private static final EnumEntries<KeyboardType> ENTRIES = EnumEntriesKt.enumEntries(values());
	
	public static EnumEntries<KeyboardType> getEntries() {
		return ENTRIES;
	}
}
