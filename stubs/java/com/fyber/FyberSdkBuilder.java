// Stand-in for the offer-wall SDK's FyberSdkBuilder: keeps the start settings; start() puts a started UserInfo into the configs.
package com.fyber;

import android.app.Activity;
import android.util.Log;

import com.fyber.fairbid.UserInfo;

public final class FyberSdkBuilder {
    private static final String TAG = "FyberSdkBuilder";

    // Exists from the start, holding UserInfo.NOT_STARTED until a builder starts.
    private static final Configs configs = new Configs();

    private final String appId;
    private final Activity activity;
    private String token;
    private boolean autoRequestCurrency;
    private String username;

    private FyberSdkBuilder(String appId, Activity activity) {
        this.appId = appId;
        this.activity = activity;
    }

    public static Configs getConfigs() {
        return configs;
    }

    public static FyberSdkBuilder create(String appId, Activity activity) {
        Log.d(TAG, "create(appId=" + appId + ", activity=" + activity + ")");
        if (appId == null || appId.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid appId: '" + appId + "'");
        }
        return new FyberSdkBuilder(appId, activity);
    }

    public FyberSdkBuilder token(String token) {
        Log.d(TAG, "token(" + token + ")");
        this.token = token;
        return this;
    }

    public FyberSdkBuilder autoRequestCurrencyAt() {
        Log.d(TAG, "autoRequestCurrencyAt()");
        this.autoRequestCurrency = true;
        return this;
    }

    public FyberSdkBuilder username(String username) {
        Log.d(TAG, "username(" + username + ")");
        this.username = username;
        return this;
    }

    /**
     * In this stub, start only stores a UserInfo built from the username in the shared configs,
     * and appId, activity, token and the auto currency flag are only logged, whereas the SDK's own
     * start uses them to begin its session.
     */
    public void start() {
        Log.d(TAG, "start(appId=" + appId + ", activity=" + activity + ", token=" + token
                + ", autoRequestCurrency=" + autoRequestCurrency + ", username=" + username + ")");
        configs.setUserInfo(new UserInfo(username));
    }
}
