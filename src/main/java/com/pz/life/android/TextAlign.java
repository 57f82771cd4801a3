/*
 * Lists nine text alignments as a three-by-three grid, row by row from upper to lower and left to
 * right within each row.
 */
package com.pz.life.android;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TextAlign {
	UpperLeft,
	UpperCenter,
	UpperRight,
	MiddleLeft,
	MiddleCenter,
	MiddleRight,
	LowerLeft,
	LowerCenter,
	LowerRight;
	
	private static final EnumEntries<TextAlign> ENTRIES = EnumEntriesKt.enumEntries(values());
	
	public static EnumEntries<TextAlign> getEntries() {
		return ENTRIES;
	}
}
