/*
 * Drives the SDK's session lifecycle through the example app. A token saved into
 * SharedPreferencesTokenCache before AppProcess.start acts as one left by an earlier login, and
 * the app's helper then either answers from it or starts the login screen.
 * UiAccountHelper.cleanCache and the AccountProvider's clean-cache call both close the active
 * session and empty the cache. cancel is checked before, during and after a login, including
 * across an activity recreation. Results reach the app as strings in ExampleActivity.received, so
 * each test compares that list.
 */
package com.ralsadex.account.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.Uri;

import com.ralsadex.account.example.ExampleActivity;
import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.UiAccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The cached token, reading it, clearing it, cancelling a login. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /** A token that the SDK saved before, as a login saves it. */
    static SharedPreferencesTokenCache saveToken(String token, long expiresInMillis) {
        // Writes straight to the cache that the SDK reads at start. Callers must call this before
        // AppProcess.start or startApp, so that the new session loads it.
        SharedPreferencesTokenCache cache = new SharedPreferencesTokenCache(RuntimeEnvironment.getApplication());
        cache.save(AppProcess.token(token, AccountAppTest.ERIN, expiresInMillis).toCacheBundle());
        return cache;
    }

    @Test
    public void cachedTokenAnswersWithoutUi() {
        // The expiry is 60000 ms ahead, so the token is still valid when the app starts.
        saveToken("T4", 60000);
        ExampleActivity app = AppProcess.startApp();
        app.helper.requestSSOAuth(SessionAuthorizationType.AUTH, null, app);
        assertEquals(asList("success T4"), app.received);
        assertEquals("erin", app.token.getUser().accountName);
        // No activity was started: the cached token answered the request on its own.
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        // A second request on the session that already answered throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> app.helper.requestSSOAuth(SessionAuthorizationType.AUTH, null, app));

        // Once the cache is cleaned, the same request has no token to use and starts the login
        // screen.
        UiAccountHelper.cleanCache();
        app.helper.requestSSOAuth(SessionAuthorizationType.AUTH, null, app);
        assertNotNull(shadowOf(app).getNextStartedActivityForResult());
    }

    @Test
    public void expiredCachedTokenIsWipedAndUiLoginStarts() {
        // A negative expiry means the token expired a second before it was saved.
        SharedPreferencesTokenCache cache = saveToken("T4", -1000);
        ExampleActivity app = AppProcess.startApp();
        // Merely starting the app has already wiped the expired entry from the cache.
        assertFalse(TokenCachingStrategy.hasTokenInformation(cache.load()));
        app.helper.requestSSOAuth(SessionAuthorizationType.AUTH, null, app);
        assertNotNull(shadowOf(app).getNextStartedActivityForResult());
        // The UI login is still pending, so no callback has fired yet.
        assertTrue(app.received.isEmpty());
    }

    @Test
    public void currentTokenComesFromTheActiveSessionElseTheCache() {
        saveToken("T5", 60000);
        AppProcess.start();
        // With no active session, the token comes from the cache.
        assertEquals("T5", UiAccountHelper.getCurrentToken(RuntimeEnvironment.getApplication()).getToken());
        // A fresh session holding no token takes precedence over the cache once it is active, so
        // the cached T5 is no longer returned.
        AccountSession.setActiveSession(new AccountSession(RuntimeEnvironment.getApplication(), null, null, false));
        assertEquals("", UiAccountHelper.getCurrentToken(RuntimeEnvironment.getApplication()).getToken());
    }

    @Test
    public void cleanCacheClosesTheSessionAndForgetsTheToken() {
        SharedPreferencesTokenCache cache = saveToken("T6", 60000);
        ExampleActivity app = AppProcess.startApp();
        AccountSession session = AccountSession.getActiveSession();
        UiAccountHelper.cleanCache();
        assertTrue(session.isClosed());
        assertNull(AccountSession.getActiveSession());
        // A new session built on the same context finds no token, so the cache was emptied as
        // well.
        assertEquals("", new AccountSession(app).getToken().getToken());

        saveToken("T7", 60000);
        // The provider is declared in the manifest, so the resolver can reach it by its authority.
        assertNotNull(app.getPackageManager().resolveContentProvider(AccountProvider.AUTHORITY, 0));
        ContentResolver resolver = app.getContentResolver();
        Uri uri = Uri.parse("content://" + AccountProvider.AUTHORITY);
        // The clean-cache method returns null and wipes the T7 saved just above.
        assertNull(resolver.call(uri, AccountProvider.METHOD_CLEAN_CACHE, null, null));
        assertFalse(TokenCachingStrategy.hasTokenInformation(cache.load()));
        // A method name the provider doesn't handle also returns null, without an error.
        assertNull(resolver.call(uri, "getUserInfo", null, null));
        // None of a ContentProvider's table operations are supported.
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(uri, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(uri, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(uri, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(uri, null, null));
    }

    /**
     * Records the request code passed to finishActivity, so the test can see which started screen
     * cancel closed.
     */
    static class CancellingApp extends ExampleActivity {
        int finishedRequestCode;

        @Override
        public void finishActivity(int requestCode) {
            finishedRequestCode = requestCode;
            super.finishActivity(requestCode);
        }
    }

    @Test
    public void cancelEndsALoginUnderWay() {
        AppProcess.start();
        CancellingApp app = Robolectric.buildActivity(CancellingApp.class).setup().get();
        AccountSession created = AccountSession.getActiveSession();
        // With no login under way, cancel still closes the session that starting the app created.
        app.helper.cancel();
        assertTrue(created.isClosed());

        app.helper.requestSSOAuth(SessionAuthorizationType.AUTH, null, app);
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        AccountSession opening = AccountSession.getActiveSession();
        app.helper.cancel();
        // cancel finished the login screen by the same request code it was started with.
        assertEquals(started.requestCode, app.finishedRequestCode);
        assertTrue(opening.isClosed());
        assertNull(AccountSession.getActiveSession());
        // Each of the two cancels reported error -5.
        assertEquals(asList("error -5", "error -5"), app.received);

        AppProcess.start();
        ActivityController<CancellingApp> controller = Robolectric.buildActivity(CancellingApp.class).setup();
        controller.get().helper.requestSSOAuth(SessionAuthorizationType.AUTH_CODE, null, controller.get());
        // After recreation, the new activity instance still cancels the pending AUTH_CODE login,
        // using REQUEST_CODE_WEB_AUTH, the code that login type starts with.
        controller.recreate();
        controller.get().helper.cancel();
        assertEquals(AccountSession.REQUEST_CODE_WEB_AUTH, controller.get().finishedRequestCode);

        saveToken("T7", 60000);
        ExampleActivity signedIn = AppProcess.startApp();
        signedIn.helper.requestSSOAuth(SessionAuthorizationType.AUTH, null, signedIn);
        // A cancel after the cached token has already answered leaves the session opened and adds
        // no error.
        signedIn.helper.cancel();
        assertTrue(AccountSession.getActiveSession().isOpened());
        assertEquals(asList("success T7"), signedIn.received);
    }
}
