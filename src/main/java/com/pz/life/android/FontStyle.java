/*
 * Lists the four font styles, from Normal to bold and italic combined, with a cached entry list.
 */
package com.pz.life.android;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FontStyle {
	Normal,
	Bold,
	Italic,
	BoldAndItalic;
	
	private static final EnumEntries<FontStyle> ENTRIES = EnumEntriesKt.enumEntries(values());
	
	public static EnumEntries<FontStyle> getEntries() {
		return ENTRIES;
	}
}
