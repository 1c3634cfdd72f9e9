/*
 * Plays a whole login through the SDK's own H5 screen. The example app asks its helper for a
 * login, the test takes the started intent from the shadow activity, builds WebActivity from it,
 * and calls the page's JavaScript bridge as the web page would. AppProcess.returnResult then hands
 * the finished screen's result back to the app, and the callback's output is read from
 * ExampleActivity.received. The tests cover token and authorization-code logins, error outcomes,
 * AuthConfig's URL parameters and a result delivered to a recreated app.
 */
package com.ralsadex.account.sdk.activity;

import static com.ralsadex.account.sdk.AppProcess.APP_ID;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralsadex.account.example.ExampleActivity;
import com.ralsadex.account.sdk.AccountSession;
import com.ralsadex.account.sdk.AppProcess;
import com.ralsadex.account.sdk.SharedPreferencesTokenCache;
import com.ralsadex.account.sdk.UrlBuilder;
import com.ralsadex.account.sdk.util.SdkConstants;
import com.ralsadex.account.sdkapi.AuthConfig;
import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.ThirdLoginAccountType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Logins through the SDK's own H5 screen, the page played through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {

    /**
     * Starts WebActivity with the exact intent the SDK started, so its extras reach the screen
     * unchanged.
     */
    static WebActivity open(IntentForResult started) {
        return Robolectric.buildActivity(WebActivity.class, started.intent).setup().get();
    }

    static WebActivity.JSInterface page(WebActivity web) {
        // Fetches the bridge by the name WebActivity registers it under, as the page's script
        // would reach it.
        return (WebActivity.JSInterface) shadowOf(web.webView).getJavascriptInterface("androidaccountsdk");
    }

    @Test
    public void h5LoginGivesTheCallbackTheTokenAndCachesIt() {
        ExampleActivity app = AppProcess.startApp();
        // The package-name argument doesn't reach the intent: PACKAGE_NAME is still the app's own
        // package.
        app.helper.requestSSOAuth(SessionAuthorizationType.AUTH, "other-app", app);

        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        // A plain AUTH login starts with REQUEST_CODE_DEFAULT; AUTH_CODE uses
        // REQUEST_CODE_WEB_AUTH instead.
        assertEquals(AccountSession.REQUEST_CODE_DEFAULT, started.requestCode);
        assertEquals(WebActivity.class.getName(), started.intent.getComponent().getClassName());
        // APP_ID is read from the TCL_APPID meta-data that AppProcess.start put in.
        assertEquals(APP_ID, started.intent.getStringExtra("APP_ID"));
        assertEquals(app.getPackageName(), started.intent.getStringExtra("PACKAGE_NAME"));
        assertEquals("AUTH", started.intent.getStringExtra("AUTH_TYPE"));
        // With no AuthConfig, showWhichThirdLogin is Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, started.intent.getLongExtra("showWhichThirdLogin", 0));
        WebActivity web = open(started);
        String url = shadowOf(web.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(UrlBuilder.getBaseUrl() + "login.html?"));
        assertTrue(url, url.contains("appId=" + APP_ID));

        // An expirationDate of -1 is accepted. The screen finishes at once, but the app learns of
        // it only when the result is handed back.
        page(web).onSuccess4Auth("{\"ssotoken\":\"T1\",\"username\":\"alice\",\"email\":\"a@x.org\",\"expirationDate\":-1}");
        assertTrue(web.isFinishing());
        AppProcess.returnResult(app, started, web);

        assertEquals(asList("success T1"), app.received);
        assertEquals("alice", app.token.getUser().accountName);
        assertEquals("a@x.org", app.token.getUser().email);
        // The token is saved to the shared-preferences cache as well as handed to the callback.
        assertEquals("T1", new SharedPreferencesTokenCache(app).load().getString(SdkConstants.TOKEN_KEY));
    }

    @Test
    public void h5LoginErrors() {
        ExampleActivity app = AppProcess.startApp();
        app.helper.requestSSOAuth(SessionAuthorizationType.AUTH, null, app);
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        WebActivity web = open(started);
        // This answer lacks expirationDate and gives error 2; the next login, cancelled by back,
        // gives error -5.
        page(web).onSuccess4Auth("{\"ssotoken\":\"T1\",\"username\":\"alice\"}");
        AppProcess.returnResult(app, started, web);

        app.helper.requestSSOAuth(SessionAuthorizationType.AUTH, null, app);
        started = shadowOf(app).getNextStartedActivityForResult();
        web = open(started);
        web.onBackPressed();
        AppProcess.returnResult(app, started, web);

        assertEquals(asList("error 2", "error -5"), app.received);
    }

    @Test
    public void authConfigForcesH5AndCarriesTheTitle() throws Exception {
        // The account app's entry activity is installed, so the H5 screen is used here only
        // because of setForceH5.
        AppProcess.installActivity("com.ralsadex.account", SdkConstants.PLATFORM_ENTRY_ACTION);
        ExampleActivity app = AppProcess.startApp();
        AuthConfig config = new AuthConfig(SessionAuthorizationType.AUTH);
        config.setForceH5(true);
        config.setShowWhichThirdLogin(ThirdLoginAccountType.NONE);
        config.setH5TitleHeight(48);
        config.setH5TitleColour("#336699");
        app.helper.requestSSOAuth(config, app);

        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(WebActivity.class.getName(), started.intent.getComponent().getClassName());
        String url = shadowOf(open(started).webView).getLastLoadedUrl();
        // ThirdLoginAccountType.NONE is sent as 0, just before the title height. The colour is
        // URL-encoded, so # becomes %23.
        assertTrue(url, url.contains("showWhichThirdLogin=0&h5TitleHeight=48"));
        assertTrue(url, url.contains("h5TitleColor=%23336699"));

        // AuthConfig refuses these two authorization types at construction.
        assertThrows(IllegalArgumentException.class, () -> new AuthConfig(SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH));
        assertThrows(IllegalArgumentException.class, () -> new AuthConfig(SessionAuthorizationType.ACTIVATE_AUTH));
    }

    @Test
    public void authorizationCodeReachesOnOAuth() {
        ExampleActivity app = AppProcess.startApp();
        app.helper.requestSSOAuth(SessionAuthorizationType.AUTH_CODE, null, app);
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(AccountSession.REQUEST_CODE_WEB_AUTH, started.requestCode);
        // AUTH_CODE opens flow 5 with the REDIRECT_URI meta-data, and loads authorize.html with
        // that URI URL-encoded.
        assertEquals(5, started.intent.getIntExtra("WEB_ACTION", 0));
        assertEquals(AppProcess.REDIRECT_URI, started.intent.getStringExtra("REDIRECT_URI"));
        WebActivity web = open(started);
        String url = shadowOf(web.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(UrlBuilder.getBaseUrl() + "authorize.html?"));
        assertTrue(url, url.contains("redirectUri=https%3A%2F%2Fapp.example%2Foauth"));
        // setCode alone returns the code; no success call is needed.
        page(web).setCode("C1");
        AppProcess.returnResult(app, started, web);
        assertEquals(asList("code C1"), app.received);

        app = AppProcess.startApp();
        app.helper.requestSSOAuth(SessionAuthorizationType.AUTH_CODE, null, app);
        started = shadowOf(app).getNextStartedActivityForResult();
        web = open(started);
        // An empty code gives error -1 instead of a code callback.
        page(web).setCode("");
        AppProcess.returnResult(app, started, web);
        assertEquals(asList("error -1"), app.received);
    }

    @Test
    public void loginSurvivesRecreation() {
        AppProcess.start();
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        controller.get().helper.requestSSOAuth(SessionAuthorizationType.AUTH, null, controller.get());
        IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();

        // Recreating the app after the screen started doesn't lose the login: the result handed to
        // the new instance still reaches the callback.
        controller.recreate();
        ExampleActivity app = controller.get();
        WebActivity web = open(started);
        page(web).onSuccess4Auth("{\"ssotoken\":\"T8\",\"username\":\"dan\",\"expirationDate\":-1}");
        AppProcess.returnResult(app, started, web);
        assertEquals(asList("success T8"), app.received);

        AccountSession session = AccountSession.getActiveSession();
        // Destroying the app closes the active session and clears it.
        controller.destroy();
        assertTrue(session.isClosed());
        assertNull(AccountSession.getActiveSession());
    }
}
