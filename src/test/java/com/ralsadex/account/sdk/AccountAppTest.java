/*
 * Robolectric tests that drive ExampleActivity's helper against a simulated account service app.
 * AppProcess sets up the host app and registers activities for actions; installAccountApp adds the
 * provider with a signed-in token and wires the messenger service so binding reaches it. Each test
 * starts a request, feeds back a result or idles the main looper, then checks the intent extras
 * sent and the strings the callbacks recorded. Which activity or provider answers depends on what
 * the test installed, so the SSO package's entries change where requests go.
 */
package com.ralsadex.account.sdk;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.ralsadex.account.sdk.AppProcess.APP_ID;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.ralsadex.account.AccountMessengerService;
import com.ralsadex.account.example.ExampleActivity;
import com.ralsadex.account.provider.PlatformProvider;
import com.ralsadex.account.sdk.util.SdkConstants;
import com.ralsadex.account.sdkapi.QQLoginListener;
import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.UiAccountHelper;
import com.ralsadex.account.sdkapi.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The account service app's login, silent login, user and pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountAppTest {

    /**
     * Authority of the account app's provider; the SSO package's provider is set up under its own
     * authority in userInfoComesFromTheAccountApp.
     */
    static final String PROVIDER_AUTHORITY = "com.ralsadex.account.provider.PlatformProvider";
    static final User ERIN = new User("erin", User.ACCOUNT_FROM_SELF, "e@x.org", "", true, "", "Erin");

    /**
     * A cache-form token bundle for the user, the same shape used both to sign in the provider and
     * as a successful result's extras.
     */
    static Bundle signedIn(String token, User user) {
        return AppProcess.token(token, user, 60000).toCacheBundle();
    }

    /** The account app's provider and messenger service, with the user signed in to it. */
    static AccountMessengerService installAccountApp(Bundle signedInToken) {
        Application app = AppProcess.start();
        // Passing null installs the app without a token, as the silent-login test does for its
        // first activity.
        Robolectric.setupContentProvider(PlatformProvider.class, PROVIDER_AUTHORITY).signIn(signedInToken);
        ComponentName component = new ComponentName("com.ralsadex.account", AccountMessengerService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        // With the component and its filter registered, a package-manager query for the messenger
        // action finds exactly this one service.
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(SdkConstants.MESSENGER_INTENT_ACTION));
        AccountMessengerService service = Robolectric.setupService(AccountMessengerService.class);
        IBinder binder = service.onBind(null);
        // Binding to that action and component hands back the service's own binder, so requests
        // reach the object whose lastRequest the tests read.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SdkConstants.MESSENGER_INTENT_ACTION).setComponent(component), component, binder);
        return service;
    }

    @Test
    public void loginThroughTheAccountServiceApp() throws Exception {
        // Registers the account app's entry activity so requestSSOAuth has something to start.
        AppProcess.installActivity("com.ralsadex.account", SdkConstants.PLATFORM_ENTRY_ACTION);
        ExampleActivity app = AppProcess.startApp();
        app.helper.requestSSOAuth(SessionAuthorizationType.EMAIL_ONLY_AUTH, null, app);
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(SdkConstants.PLATFORM_ENTRY_ACTION, started.intent.getAction());
        assertEquals(APP_ID, started.intent.getStringExtra("APP_ID"));
        assertEquals(app.getPackageName(), started.intent.getStringExtra("PACKAGE_NAME"));
        assertEquals("EMAIL_ONLY_AUTH", started.intent.getStringExtra("AUTH_TYPE"));
        // Long.MAX_VALUE is the request's default set of third-party login buttons.
        assertEquals(Long.MAX_VALUE, started.intent.getLongExtra("showWhichThirdLogin", 0));
        // A canceled result is reported to the callback as error -5.
        shadowOf(app).receiveResult(started.intent, RESULT_CANCELED, null);

        app.helper.requestSSOAuth(SessionAuthorizationType.AUTH, null, app);
        started = shadowOf(app).getNextStartedActivityForResult();
        // RESULT_OK is -1, so this result code is 7, neither OK nor canceled; the callback then
        // records error 7, the same number as the ERROR_CODE extra.
        shadowOf(app).receiveResult(started.intent, RESULT_OK + 8, new Intent().putExtra("ERROR_CODE", 7));

        app.helper.requestSSOAuth(SessionAuthorizationType.AUTH, null, app);
        started = shadowOf(app).getNextStartedActivityForResult();
        // A success result carries the token bundle as extras, giving success T9 and a token for
        // erin.
        shadowOf(app).receiveResult(started.intent, RESULT_OK, new Intent().putExtras(signedIn("T9", ERIN)));
        assertEquals(asList("error -5", "error 7", "success T9"), app.received);
        assertEquals("erin", app.token.getUser().accountName);

        UiAccountHelper.cleanCache();
        // Once the SSO package's entry is installed too, the next request is sent to its action
        // instead.
        AppProcess.installActivity(SdkConstants.SSO_PACKAGE, SdkConstants.SSO_PLATFORM_ENTRY_ACTION);
        app.helper.requestSSOAuth(SessionAuthorizationType.AUTH, null, app);
        started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(SdkConstants.SSO_PLATFORM_ENTRY_ACTION, started.intent.getAction());
    }

    @Test
    public void silentLoginAsksTheMessengerServiceWithoutUi() {
        AccountMessengerService service = installAccountApp(signedIn("T10", ERIN));
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity app = controller.get();
        app.helper.requestSSOAuth(SessionAuthorizationType.NO_UI_AUTH, null, app);
        // Binding and the service's reply run on the main looper, so idling it lets the request
        // finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(asList("success T10"), app.received);
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        assertEquals(AccountSession.REQUEST_CODE_DEFAULT, service.lastRequest.getIntExtra("requestCode", 0));
        assertEquals(APP_ID, service.lastRequest.getStringExtra("APP_ID"));
        assertEquals(app.getPackageName(), service.lastRequest.getStringExtra("PACKAGE_NAME"));

        // Destroying the activity must leave its service connection unbound and none still bound.
        controller.destroy();
        Application application = RuntimeEnvironment.getApplication();
        assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());
        assertTrue(shadowOf(application).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void silentLoginTypesAskForWhatTheUserMustHave() {
        installAccountApp(null);
        ExampleActivity nobody = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        nobody.helper.requestSSOAuth(SessionAuthorizationType.NO_UI_AUTH, null, nobody);
        // With nobody signed in, a no-UI request falls back to starting an activity.
        assertNotNull(shadowOf(nobody).getNextStartedActivityForResult());

        installAccountApp(signedIn("T10", ERIN));
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The phone-only type still opens an activity for this user, while the email-only type
        // below completes without one.
        app.helper.requestSSOAuth(SessionAuthorizationType.NO_UI_PHONE_ONLY_AUTH, null, app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStartedActivityForResult());
        app.helper.cancel();

        app.helper.requestSSOAuth(SessionAuthorizationType.NO_UI_EMAIL_ONLY_AUTH, null, app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        // The error -5 entry comes before the email-only success with T10, the phone-only request
        // having been canceled above.
        assertEquals(asList("error -5", "success T10"), app.received);
        // The activate type is refused at once with IllegalArgumentException instead of reaching
        // the service.
        assertThrows(IllegalArgumentException.class,
                () -> app.helper.requestSSOAuth(SessionAuthorizationType.NO_UI_ACTIVATE_AUTH, null, app));
    }

    @Test
    public void userInfoComesFromTheAccountApp() throws Exception {
        Application app = AppProcess.start();
        // Before the account app is installed there is no user to report.
        assertNull(UiAccountHelper.getUserInfo(app));
        installAccountApp(signedIn("T11", ERIN));
        assertEquals("e@x.org", UiAccountHelper.getUserInfo(app).email);

        AppProcess.installActivity(SdkConstants.SSO_PACKAGE, SdkConstants.SSO_USER_INFO_ACTION);
        // With the SSO user-info activity installed, user info is read from the SSO provider,
        // which has no user until it is set up below.
        assertNull(UiAccountHelper.getUserInfo(app));
        Robolectric.setupContentProvider(PlatformProvider.class, "com.ralsadex.sso.accountservice.PlatformProvider")
                .signIn(signedIn("T11", new User("sso", 0, "", "", true, "", "")));
        assertEquals("sso", UiAccountHelper.getUserInfo(app).accountName);
    }

    @Test
    public void userInfoPageNeedsAValidTokenUnlessForSetting() throws Exception {
        AppProcess.installActivity(SdkConstants.SSO_PACKAGE, SdkConstants.SSO_USER_INFO_ACTION);
        ExampleActivity app = AppProcess.startApp();
        // Without a saved valid token the plain user page is refused and nothing starts.
        assertFalse(app.helper.showUserInfo(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(app.helper.showUserInfoForSetting(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SdkConstants.SSO_USER_INFO_ACTION, started.getAction());
        // The settings variant opens even without a token and marks itself with FOR_SETTING true.
        assertTrue(started.getBooleanExtra("FOR_SETTING", false));

        SessionTest.saveToken("T12", 60000);
        app = AppProcess.startApp();
        assertTrue(app.helper.showUserInfo(app));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(APP_ID, started.getStringExtra("APP_ID"));
        assertEquals(app.getPackageName(), started.getStringExtra("PACKAGE_NAME"));
        // The plain page leaves the FOR_SETTING extra out rather than sending false.
        assertFalse(started.hasExtra("FOR_SETTING"));
    }

    @Test
    public void qqLoginResultsReachTheListener() throws Exception {
        AppProcess.installActivity(SdkConstants.SSO_PACKAGE, SdkConstants.SSO_QQ_LOGIN_ACTION);
        ExampleActivity app = AppProcess.startApp();
        List<String> heard = new ArrayList<>();
        QQLoginListener listener = new QQLoginListener() {
            public void onSuccess(String json) { heard.add("success " + json); }
            public void onError(int code, String msg, String detail) { heard.add("error " + code + " " + msg + " " + detail); }
            public void onCancel() { heard.add("cancel"); }
        };

        assertTrue(app.helper.qqLogin(app, listener));
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(SdkConstants.SSO_REQUEST_CODE, started.requestCode);
        // qqLogin sends login type 1 and qqLoginWithCache type 2, both under SSO_REQUEST_CODE.
        assertEquals(1, started.intent.getIntExtra("QQ_LOGIN_TYPE", 0));
        shadowOf(app).receiveResult(started.intent, RESULT_OK, new Intent().putExtra("json", "{}"));

        assertTrue(app.helper.qqLoginWithCache(app, listener));
        started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(2, started.intent.getIntExtra("QQ_LOGIN_TYPE", 0));
        shadowOf(app).receiveResult(started.intent, RESULT_CANCELED, null);

        app.helper.qqLogin(app, listener);
        started = shadowOf(app).getNextStartedActivityForResult();
        // Result code 3 is neither OK nor canceled, so the listener gets onError with the three
        // error extras.
        shadowOf(app).receiveResult(started.intent, 3, new Intent().putExtra("errorCode", 5)
                .putExtra("errorMessage", "denied").putExtra("errorDetail", "by user"));
        assertEquals(asList("success {}", "cancel", "error 5 denied by user"), heard);
        // These results reach only the listener, never the session callback's received list.
        assertTrue(app.received.isEmpty());
    }
}
