/*
 * Returns a new, empty Person builder on each call.
 */
package com.pz.life.android;

import android.app.Person;

public final class PersonBuilderFactory {
	public static Person.Builder createBuilder() {
		return new Person.Builder();
	}
}
