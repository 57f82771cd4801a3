// Stand-in for Singular's Unity bridge: keeps and logs the link of the last intent it is given.
package com.singular.unitybridge;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class SingularUnityBridge {

    public static Uri link;

    private SingularUnityBridge() {}

    public static void onNewIntent(Intent intent) {
        link = intent.getData();
        Log.d("Singular", "onNewIntent: " + link);
    }
}
