// Stand-in for Snap Login Kit (a sign-in service): keeps the callbacks; the service's answer is played through them.
package com.snap.loginkit;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SnapLogin {

    private final List<LoginStateCallback> callbacks = new CopyOnWriteArrayList<>();

    SnapLogin() {}

    public void addLoginStateCallback(LoginStateCallback callback) {
        Log.d("SnapLogin", "addLoginStateCallback: " + callback);
        callbacks.add(callback);
    }

    public void removeLoginStateCallback(LoginStateCallback callback) {
        Log.d("SnapLogin", "removeLoginStateCallback: " + callback);
        callbacks.remove(callback);
    }

    /**
     * Tells the callbacks that the grant started; onSuccess or onFailure is the sign-in service's answer.
     */
    public void startTokenGrant() {
        Log.d("SnapLogin", "startTokenGrant");
        for (LoginStateCallback callback : callbacks) {
            callback.onStart();
        }
    }

    public List<LoginStateCallback> getLoginStateCallbacks() {
        return callbacks;
    }
}
