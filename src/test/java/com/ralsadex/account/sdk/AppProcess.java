package com.ralsadex.account.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ralsadex.account.example.ExampleActivity;
import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.User;

import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts each test as a new app process starts: no SDK state left over, the app's manifest
 * meta-data given, the example Activity as the app.
 */
public final class AppProcess {
    public static final String APP_ID = "app-42";
    public static final String REDIRECT_URI = "https://app.example/oauth";

    private AppProcess() {
    }

    public static Application start() {
        ReflectionHelpers.setStaticField(AccountSession.class, "appContext", null);
        ReflectionHelpers.setStaticField(AccountSession.class, "activeSession", null);
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("TCL_APPID", APP_ID);
        metaData.putString("REDIRECT_URI", REDIRECT_URI);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        return app;
    }

    public static ExampleActivity startApp() {
        start();
        return Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    /** A token as the SDK or the account app hands it on. */
    public static Token token(String value, User user, long expiresInMillis) {
        return Token.createFromExistingAccessToken(value, user,
                new Date(System.currentTimeMillis() + expiresInMillis), null, null);
    }

    /** An activity of another app that answers the action, as the account service app's do. */
    public static ComponentName installActivity(String packageName, String action) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Entry");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory("android.intent.category.DEFAULT");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Hands the started screen's result back to the app, as Android does when it finishes. */
    public static void returnResult(Activity app, ShadowActivity.IntentForResult started, Activity screen) {
        shadowOf(app).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
