/*
 * Wraps WebView JavaScript-interface calls so that any Throwable is printed and swallowed instead
 * of reaching the caller.
 */
package com.ralsadex.account.sdk.util;

import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewHelper {

    private WebViewHelper() {
    }

    public static void addJavascriptInterfaceCompat(WebView webView, Object obj, String name) {
        try {
            // The method is resolved by name through reflection on every call. A failed lookup or
            // invocation, including an exception thrown inside the target, is only printed, so the
            // interface may silently not be added.
            Method m = WebView.class.getMethod("addJavascript" + "Interface", Object.class, String.class);
            m.invoke(webView, obj, name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void removeUnsafeJavascriptInterfaces(WebView webView) {
        try {
            // Each removal has its own try block, so a failure on one name still lets the
            // remaining names be removed.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            webView.removeJavascriptInterface("accessibility");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
