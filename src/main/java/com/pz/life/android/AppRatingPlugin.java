/*
 * Opens the app's store listing: it first tries a market: link and, if no activity can handle it,
 * falls back to the web page. openIntentFromUri logs the address, then starts a VIEW intent from
 * the current activity.
 */
package com.pz.life.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.safedk.android.utils.Logger;

public final class AppRatingPlugin extends UnityPlugin {
	
	public static final AppRatingPlugin INSTANCE = new AppRatingPlugin();
	
	private AppRatingPlugin() {}
	
	private final void openIntentFromUri(final String uri) {
		LogUtilsKt.logInfo(() -> "Opening intent from uri: " + uri);
		
		startActivityLogged(getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}
	
	// Logs the call before starting the activity; a null intent is ignored.
	public static void startActivityLogged(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}
	
	public final void openPlayStore() {
		try {
			openIntentFromUri("market://details?id=com.pz.life.android");
		} catch (ActivityNotFoundException unused) {
			openIntentFromUri("http://play.google.com/store/apps/details?id=com.pz.life.android");
		}
	}
}
