/*
 * Holds a fixed set of device model strings for phones that report themselves as tablets, exposed
 * through a getter.
 */
package com.pz.life.android;

import java.util.Set;

public final class PhoneModelsMisreportingTabletKt {
	
	/**
	 * Phone models that report themselves as tablets.
	 */
	private static final Set<String> phoneModelsMisreportingTablet = kotlin.collections.SetsKt
			.setOf(new String[] {
					"PCGM00",
					"PEHM00",
					"PEHT00",
					"VOG-AL00",
					"VOG-AL10",
					"VOG-TL00",
					"VOG-AV00",
					"HW-02L",
					"VOG-L04",
					"VOG-L09",
					"VOG-L29"
			});
	
	/**
	 * Returns the same shared set on each call; a model matches only by exact, case-sensitive
	 * string equality.
	 */
	public static Set<String> getPhoneModelsMisreportingTablet() {
		return phoneModelsMisreportingTablet;
	}
}
