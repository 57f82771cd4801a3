// Stand-in for Snap Login Kit's provider: one SnapLogin for the process.
package com.snap.loginkit;

import android.content.Context;

public final class SnapLoginProvider {

    private static final SnapLogin snapLogin = new SnapLogin();

    private SnapLoginProvider() {}

    public static SnapLogin get(Context context) {
        return snapLogin;
    }
}
