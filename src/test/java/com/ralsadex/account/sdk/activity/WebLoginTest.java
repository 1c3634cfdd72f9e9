package com.ralsadex.account.sdk.activity;

import static com.ralsadex.account.sdk.AppProcess.APP_ID;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralsadex.account.example.ExampleActivity;
import com.ralsadex.account.sdk.AccountSession;
import com.ralsadex.account.sdk.AppProcess;
import com.ralsadex.account.sdk.SharedPreferencesTokenCache;
import com.ralsadex.account.sdk.UrlBuilder;
import com.ralsadex.account.sdk.util.SdkConstants;
import com.ralsadex.account.sdkapi.SessionAuthorizationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Jobs 1-3: logins through the SDK's own H5 screen, the page played through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {

    static WebActivity open(IntentForResult started) {
        return Robolectric.buildActivity(WebActivity.class, started.intent).setup().get();
    }

    static WebActivity.JSInterface page(WebActivity web) {
        return (WebActivity.JSInterface) shadowOf(web.webView).getJavascriptInterface("androidaccountsdk");
    }

    @Test
    public void h5LoginGivesTheCallbackTheTokenAndCachesIt() {
        ExampleActivity app = AppProcess.startApp();
        app.helper.requestSSOAuth(SessionAuthorizationType.AUTH, "other-app", app);

        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(AccountSession.REQUEST_CODE_ALT, started.requestCode);
        assertEquals(WebActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(APP_ID, started.intent.getStringExtra("APP_ID"));
        assertEquals(app.getPackageName(), started.intent.getStringExtra("PACKAGE_NAME"));
        assertEquals("AUTH", started.intent.getStringExtra("AUTH_TYPE"));
        assertEquals(Long.MAX_VALUE, started.intent.getLongExtra("showWhichThirdLogin", 0));
        WebActivity web = open(started);
        String url = shadowOf(web.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(UrlBuilder.getBaseUrl() + "login.html?"));
        assertTrue(url, url.contains("appId=" + APP_ID));

        page(web).onSuccess4Auth("{\"ssotoken\":\"T1\",\"username\":\"alice\",\"email\":\"a@x.org\",\"expirationDate\":-1}");
        assertTrue(web.isFinishing());
        AppProcess.returnResult(app, started, web);

        assertEquals(asList("success T1"), app.received);
        assertEquals("alice", app.token.getUser().accountName);
        assertEquals("a@x.org", app.token.getUser().email);
        assertEquals("T1", new SharedPreferencesTokenCache(app).load().getString(SdkConstants.TOKEN_KEY));
    }
}
