/*
 * Holds the type strings for new crew chat and inbox chat messages.
 */
package com.pz.life.android;

public final class NotificationDataParserKt {
	
	private static final String CREW_CHAT = "crew/new-message";
	private static final String INBOX_CHAT = "inbox/new-message";
}
