/*
 * Lists content hints for a text field: default text, phone number or one-time password.
 */
package com.pz.life.android;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KeyboardContentType {
	Default,
	PhoneNumber,
	OneTimePassword;
	
	private static final EnumEntries<KeyboardContentType> ENTRIES = EnumEntriesKt.enumEntries(values());
	
	public static EnumEntries<KeyboardContentType> getEntries() {
		return ENTRIES;
	}
}
