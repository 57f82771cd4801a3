/*
 * Builds one notification message from its text, timestamp in milliseconds and sender Person, so
 * callers need not call the constructor directly.
 */
package com.pz.life.android;

import android.app.Notification;
import android.app.Person;

public final class MessagingStyleMessageFactory {
	public static Notification.MessagingStyle.Message createMessage(
			CharSequence text,
			long timestamp,
			Person person) {
		return new Notification.MessagingStyle.Message(text, timestamp, person);
	}
}
