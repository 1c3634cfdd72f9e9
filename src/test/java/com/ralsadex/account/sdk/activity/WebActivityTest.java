/*
 * Drives WebActivity, the SDK's H5 account screen, apart from the SDK's login flow. openFlow
 * resolves the screen by its intent action, as Android would, and passes a WEB_ACTION that selects
 * the flow. The page side is played by calling the JSInterface bridge directly, and back
 * navigation is simulated by pushing URLs into Robolectric's WebView history. The
 * WebChromeClient's JavaScript dialogs and progress callbacks are fed by hand, with the main
 * looper idled wherever a step is posted. Finishing is read from the shadow's result code and
 * result intent.
 */
package com.ralsadex.account.sdk.activity;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.ralsadex.account.sdk.activity.WebLoginTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import com.ralsadex.account.sdk.AppProcess;
import com.ralsadex.account.sdk.UrlBuilder;
import com.ralsadex.account.sdk.util.SdkConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** WebActivity's account pages, back navigation, the page's dialogs and progress. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** WebActivity started through Android by its action, for one account flow. */
    static WebActivity openFlow(int webAction, Intent extras) {
        // Resets SDK state and meta-data first, so each opened flow starts as in a fresh process.
        Application app = AppProcess.start();
        Intent intent = new Intent(SdkConstants.WEB_INTENT_ACTION).setPackage(app.getPackageName())
                .putExtras(extras).putExtra("WEB_ACTION", webAction);
        // The resolver must pick WebActivity by the action within the app's own package; this
        // fails if the manifest entry or its filter changes.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WebActivity.class.getName(), resolved.activityInfo.name);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** The page's success call of each flow, by web action. */
    static void succeed(WebActivity.JSInterface page, int webAction) {
        // Web actions 1 to 4 map to registration, forgotten password, activation and binding; any
        // other value takes the binding call.
        switch (webAction) {
            case 1: page.onRegSuccess("user1"); break;
            case 2: page.onSuccess4ForgetPwd("user2"); break;
            case 3: page.onSuccess4Activate("user3"); break;
            default: page.onSuccess4Bind("user4", "info4");
        }
    }

    static void assertFinished(WebActivity web, int resultCode, String username) {
        assertTrue(web.isFinishing());
        assertEquals(resultCode, shadowOf(web).getResultCode());
        // A null username skips the result-intent check, for cancelled finishes that carry no
        // USERNAME.
        if (username != null) {
            assertEquals(username, shadowOf(web).getResultIntent().getStringExtra("USERNAME"));
        }
    }

    @Test
    public void eachFlowFinishesOnItsOwnSuccessCallOnly() {
        // For each flow, every other flow's success call and setCode leave the screen open. Only
        // the flow's own call finishes it, with RESULT_OK and "user" followed by the action
        // number: action 2 gives user2.
        for (int action = 1; action <= 4; action++) {
            WebActivity web = openFlow(action, new Intent().putExtra("BIND_TYPE", 2));
            for (int other = 1; other <= 4; other++) {
                if (other != action) {
                    succeed(page(web), other);
                }
            }
            page(web).setCode("C1");
            assertFalse(web.isFinishing());
            succeed(page(web), action);
            assertFinished(web, RESULT_OK, "user" + action);
        }
        WebActivity web = openFlow(4, new Intent().putExtra("BIND_TYPE", 2));
        page(web).onSuccess4Bind("user4", "info4");
        // The binding result also copies BIND_TYPE from the starting intent and adds the page's
        // bind info.
        Intent bound = shadowOf(web).getResultIntent();
        assertEquals(2, bound.getIntExtra("BIND_TYPE", -1));
        assertEquals("info4", bound.getStringExtra("BIND_INFO"));
    }

    @Test
    public void pageQueriesAnswerFromTheIntentAndThePackage() {
        Application app = RuntimeEnvironment.getApplication();
        WebActivity web = openFlow(4, new Intent().putExtra("APP_ID", "app-7")
                .putExtra("PACKAGE_NAME", app.getPackageName()).putExtra("AUTH_TYPE", "AUTH_CODE")
                .putExtra("BIND_TYPE", 2).putExtra(SdkConstants.TOKEN_KEY, "T3")
                .putExtra("USERNAME", "jo").putExtra("ACCOUNT_TYPE", 3));
        // The version name and icon are set after the screen starts, so the bridge reads them from
        // the package manager at call time.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.1";
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        WebActivity.JSInterface page = page(web);
        assertEquals("app-7", page.get3rdAppId());
        assertEquals(app.getPackageName(), page.get3rdAppName());
        assertEquals("3.1", page.get3rdVersion());
        // A bitmap icon comes back as a PNG data URI.
        assertTrue(page.get3rdAppIconPath().startsWith("data:image/png;base64,"));
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.BLUE)));
        // An adaptive icon, which is not a BitmapDrawable, is also returned as a PNG data URI.
        assertTrue(page.get3rdAppIconPath().startsWith("data:image/png;base64,"));
        Locale locale = Locale.getDefault();
        // Language and country are joined by a hyphen in lower case, so pt and BR give pt-br. The
        // default is restored right after, so other tests keep their locale.
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("pt-br", page.getLocale());
        Locale.setDefault(locale);
        assertEquals(4, page.getWebAction());
        assertEquals(2, page.getBindType());
        assertEquals("AUTH_CODE", page.getAuthType());
        assertEquals("T3", page.getAccessToken());
        assertEquals("jo", page.getUsername());
        assertEquals(3, page.getAccountType());
        assertTrue(page.isNetworkConnected());

        page.configureUA(5);
        // configureUA applies its change to the WebView through the main looper, so the looper
        // must be idled before the user agent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.webView.getSettings().getUserAgentString().contains("Firefox/31.0"));

        // With no calling package set, preClickLogin returns false and the screen stays. Once
        // another app's package is the caller, it returns true and the screen finishes cancelled.
        assertFalse(page.preClickLogin());
        shadowOf(web).setCallingPackage("com.other.app");
        assertTrue(page.preClickLogin());
        assertFinished(web, RESULT_CANCELED, null);
    }

    @Test
    public void backOnTheFlowsFirstPageCancels() {
        // Flow 0 is the login page; back from the page on its first screen cancels.
        WebActivity web = openFlow(0, new Intent());
        page(web).onBack();
        assertFinished(web, RESULT_CANCELED, null);

        web = openFlow(3, new Intent());
        // View keeps its key listener in a private ListenerInfo, so reflection fetches the one
        // WebActivity set on the WebView.
        Object listenerInfo = ReflectionHelpers.callInstanceMethod(View.class, web.webView, "getListenerInfo");
        View.OnKeyListener backKey = ReflectionHelpers.getField(listenerInfo, "mOnKeyListener");
        // The back key is consumed and cancels the screen; any other key is left unconsumed.
        assertTrue(backKey.onKey(web.webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFinished(web, RESULT_CANCELED, null);
        assertFalse(backKey.onKey(web.webView, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }

    @Test
    public void backInsideAFlowClosesThePopupThenStepsBack() {
        WebActivity web = openFlow(2, new Intent());
        ShadowWebView view = shadowOf(web.webView);
        // The username passed here is what the finished result carries.
        page(web).transferUsername("kim");
        view.pushEntryToHistory(UrlBuilder.getBaseUrl() + "reset.html");
        // With a popup open on reset.html, back doesn't leave the page but loads a javascript: URL
        // into it.
        page(web).onPopup(true);
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertTrue(view.getLastLoadedUrl().startsWith("javascript:"));
        view.pushEntryToHistory(UrlBuilder.getBaseUrl() + "reset.html");
        // A second back on reset.html finishes with RESULT_OK and the username given earlier.
        web.onBackPressed();
        assertFinished(web, RESULT_OK, "kim");

        web = openFlow(1, new Intent());
        page(web).transferUsername("lee");
        // On congratulation.html in the registration flow, back also finishes with the username.
        shadowOf(web.webView).pushEntryToHistory(UrlBuilder.getBaseUrl() + "congratulation.html");
        web.onBackPressed();
        assertFinished(web, RESULT_OK, "lee");

        web = openFlow(0, new Intent());
        view = shadowOf(web.webView);
        // In the login flow, back from success.html loads a fresh login.html URL instead of
        // stepping back.
        view.pushEntryToHistory(UrlBuilder.getBaseUrl() + "success.html");
        web.onBackPressed();
        assertTrue(view.getLastLoadedUrl().startsWith(UrlBuilder.getBaseUrl() + "login.html?"));
        view.pushEntryToHistory(UrlBuilder.getBaseUrl() + "help.html");
        // From any other page, such as help.html, back steps once through the WebView history and
        // keeps the screen open.
        web.onBackPressed();
        assertEquals(1, view.getGoBackInvocations());
        assertEquals(UrlBuilder.getBaseUrl() + "success.html", web.webView.getUrl());
        assertFalse(web.isFinishing());
    }

    @Test
    public void pageDialogsSettleTheirResultAndProgressShowsWhileLoading() {
        WebActivity web = openFlow(0, new Intent());
        WebChromeClient chrome = shadowOf(web.webView).getWebChromeClient();
        List<Boolean> settled = new ArrayList<>();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // onJsConfirm returns true, so the page waits for the dialog to settle the JsResult.
        assertTrue(chrome.onJsConfirm(web.webView, "", "Go on?", new JsResult(r -> settled.add(r.getResult()))));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The back key is consumed and leaves the dialog showing, so the dialog can only end
        // through a button.
        assertTrue(dialog.dispatchKeyEvent(back));
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Button clicks reach the dialog's listener through the main looper, so the looper is
        // idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        JsResult cancelled = new JsResult(r -> settled.add(r.getResult()));
        chrome.onJsConfirm(web.webView, "", "Go on?", cancelled);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button cancels the JsResult instead of confirming it, and it adds nothing
        // to settled.
        assertTrue(shadowOf(cancelled).wasCancelled());

        // Alert dialogs follow the same rule: back is consumed, and only the positive button
        // settles the result.
        assertTrue(chrome.onJsAlert(web.webView, "", "Note", new JsResult(r -> settled.add(r.getResult()))));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.dispatchKeyEvent(back));
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // settled holds only the confirmed confirm and the confirmed alert, both true.
        assertEquals(2, settled.size());
        assertTrue(settled.get(0) && settled.get(1));

        ProgressWebView view = (ProgressWebView) web.webView;
        // At 100 the bar hides. Below 100 it shows with the page's progress, here 40, and it hides
        // again when loading reaches 100.
        chrome.onProgressChanged(view, 100);
        assertEquals(View.GONE, view.progressBar.getVisibility());
        chrome.onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, view.progressBar.getVisibility());
        assertEquals(40, view.progressBar.getProgress());
        chrome.onProgressChanged(view, 100);
        assertEquals(View.GONE, view.progressBar.getVisibility());
    }
}
