package com.pz.life.android;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Unity receives the ordinal, so the order of the entries must not change.
 */
public enum VerifyAgeResult {
	SUCCESS,
	UNDERAGE,
	CANNOT_DETERMINE,
	ERROR;
	
	private static final EnumEntries<VerifyAgeResult> ENTRIES = EnumEntriesKt.enumEntries(values());
	
	public static EnumEntries<VerifyAgeResult> getEntries() {
		return ENTRIES;
	}
}
