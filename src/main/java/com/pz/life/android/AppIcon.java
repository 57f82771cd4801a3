/*
 * Lists the selectable app icons. Each constant's ordinal is the index AppIconPlugin takes and
 * returns, and its name picks the matching activity component, so reordering or renaming constants
 * changes both.
 */
package com.pz.life.android;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AppIcon {
	Default,
	MaterialGold,
	MaterialSilver,
	MaterialRosegold,
	MaterialBlacklight,
	Stylized7,
	Stylized6,
	Stylized5,
	Stylized4,
	Stylized3,
	Stylized2,
	Stylized1,
	InvertedDragonfruit,
	Dragonfruit,
	InvertedBanana,
	Banana,
	InvertedMint,
	Mint,
	InvertedUbe,
	Ube,
	InvertedStrawberry,
	Strawberry,
	InvertedTangerine,
	Tangerine,
	Old;
	
	/**
	 * Built once from values(), so the list keeps declaration order.
	 */
	private static final EnumEntries<AppIcon> ENTRIES = EnumEntriesKt.enumEntries(values());
	
	public static EnumEntries<AppIcon> getEntries() {
		return ENTRIES;
	}
}
