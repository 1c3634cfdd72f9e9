/*
 * Carries out the native side of the account web page's JavaScript callbacks: it looks up app
 * name, icon, version and locale data for the page, and turns success, cancel and back events into
 * an activity result followed by finish(). The class keeps no state of its own, and every method
 * takes the Context or Activity it acts on. Callbacks that finish or go back first check
 * isActivityAlive. The ones gated on webAction act only when the caller's webAction equals the
 * value each expects (1 to 5), so an event that does not match is ignored. A package that cannot
 * be found is logged through Log2 and yields null or an empty string.
 */
package com.ralsadex.account.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ralsadex.account.sdk.Log2;
import com.ralsadex.account.sdk.util.SafeJsonObject;
import com.ralsadex.account.sdkapi.Setting;
import com.ralsadex.account.sdkapi.User;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dummy Js interface implement.
 */
public class JsInterfaceHelper {

    private static final String TAG = "JSInterfaceDummy";

    public String getAppId(Context context) {
        return Setting.APP_ID;
    }

    public String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String name = null;
        try {
            // GET_UNINSTALLED_PACKAGES lets the lookup also find a package that was removed but
            // kept its data. A name that cannot be resolved throws NameNotFoundException, which
            // leaves name null.
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            CharSequence appName = ai.loadLabel(pm);
            if (null != appName) {
                name = appName.toString();
            }
        } catch (NameNotFoundException e) {
            Log2.error(TAG, e);
        }
        Log2.debug(TAG, "get3rdAppName() return %s", name);

        return name;
    }

    /**
     * Builds a data URI the page can use directly as an image source: the icon is turned into a
     * bitmap, PNG-encoded, Base64-encoded and put behind the "data:image/png;base64," prefix.
     * Returns null when the package is not found.
     */
    public String getAppIconPath(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String iconData = null;
        try {
            Drawable icon = pm.getApplicationIcon(packageName);
            Bitmap bitmap;
            // A BitmapDrawable already holds pixels and is reused as is; any other drawable has to
            // be rendered first.
            if (icon instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) icon).getBitmap();
            } else {
                // Adaptive and vector icons are drawn into a bitmap of their intrinsic size.
                bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                        Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // setBounds is needed because a drawable paints into its bounds, which start
                // empty; matching them to the canvas fills the whole bitmap. For example, a vector
                // icon with an intrinsic size of 48x48 becomes a 48x48 bitmap, and Math.max(1,
                // ...) above covers drawables that report -1, since a bitmap must be at least 1 by
                // 1.
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
            }
            iconData = "data:image/png;base64," + encodeBitmap(bitmap);
            Log2.debug(TAG, "get3rdAppIconPath() return %s", iconData);
            return iconData;
        } catch (NameNotFoundException e) {
            Log2.error(TAG, e);
        }
        // Reached only after NameNotFoundException, so iconData is still null and the "" +
        // concatenation logs "null".
        Log2.debug(TAG, "get3rdAppIconPath() return %s", "" + iconData);

        return null;
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality value of 40. Base64 DEFAULT flags
     * wrap the encoded text with line breaks.
     */
    private String encodeBitmap(Bitmap bitmap) {
        final int COMPRESSION_QUALITY_PERCENT = 40;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, COMPRESSION_QUALITY_PERCENT, byteArrayOutputStream);
        byte[] bitmapData = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(bitmapData, Base64.DEFAULT);
    }

    /**
     * Returns the package's versionName, or "" when versionName is null or empty. Because version
     * starts as "", an exception anywhere in the lookup also yields "".
     */
    public String getAppVersion(Context context, String packageName) {
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            version = pi.versionName;
            Log2.debug(TAG, "get3rdVersion() return %s", version);
            if (TextUtils.isEmpty(version)) {
                return "";
            }
        } catch (Exception e) {
            Log2.error(TAG, e);
        }
        Log2.debug(TAG, "get3rdVersion() return %s", version);

        return version;
    }

    /**
     * Formats the default locale as lowercase language, a hyphen and lowercase country: for
     * example, en_US gives "en-us", and a locale with no country gives "en-". Lowercasing with
     * Locale.US keeps the result independent of locale-specific case rules such as the Turkish
     * dotless i.
     */
    public String getLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (null == language) {
            language = "";
        }
        if (null == country) {
            country = "";
        }

        String ret = language.toLowerCase(Locale.US) + '-' + country.toLowerCase(Locale.US);
        Log2.debug(TAG, "getLocale() return %s", ret);
        return ret;
    }

    /**
     * Does nothing for a finishing or destroyed activity. Otherwise it posts ActivityBackTask, so
     * onBackPressed, which reads and loads the WebView, runs on the UI thread instead of the
     * thread the JavaScript bridge calls in on.
     */
    public void onBack(final Activity activity) {
        Log2.debug(TAG, "onBack() return");

        if (!isActivityAlive(activity)) {
            return;
        }

        activity.runOnUiThread(new ActivityBackTask(this, activity));
    }

    /**
     * Only logs a warning and sets no result, so the activity stays open.
     */
    public void onSuccess(Activity activity, String token, String username) {
        Log2.warn(TAG, "onSuccess is deprecated");
    }

    /**
     * Parses the page's user JSON into a User and returns it to the caller as RESULT_OK extras
     * (the token, IsSSO false, the user's string form, the expiration and the last refresh time),
     * then finishes. Any exception before setResult is logged and leaves the activity open with no
     * result.
     */
    public void onSuccess4Auth(Activity activity, String userJsonInfo) {
        if (!isActivityAlive(activity)) {
            return;
        }

        try {
            SafeJsonObject userInfo = new SafeJsonObject(userJsonInfo);
            String token = userInfo.optString("ssotoken");
            String username = userInfo.optString("username");
            int accountType = userInfo.optInt("accountType");
            String email = userInfo.optString("email");
            String mobile = userInfo.optString("phone");
            int status = userInfo.optInt("verifyStatus");
            long expirationDate = userInfo.optLong("expirationDate");
            String headpicUrl = userInfo.optString("headpic");
            String nickname = userInfo.optString("nickname");

            // The fifth User argument is true for every verifyStatus other than 1.
            User user = new User(username, accountType, email, mobile, status != 1, headpicUrl, nickname);

            Intent results = new Intent();
            results.putExtra("com.ralsadex.TokenCachingStrategy.Token", token);
            results.putExtra("com.ralsadex.TokenCachingStrategy.IsSSO", false);
            results.putExtra("com.ralsadex.TokenCachingStrategy.UserAccount", user.toString());

            //设置token默认三个月的过期时间
            Calendar calendar = Calendar.getInstance();
            // now is read before calendar.add moves the calendar, so LastRefreshDate is the
            // current time and only the default expiration is shifted. For example, with now at T,
            // an expirationDate of -1 becomes T plus 90 days, and any other value is passed
            // through unchanged.
            long now = calendar.getTimeInMillis();
            if (-1 == expirationDate) {
                calendar.add(Calendar.DATE, 90);
                expirationDate = calendar.getTimeInMillis();
            }
            results.putExtra("com.ralsadex.TokenCachingStrategy.ExpirationDate", expirationDate);

            results.putExtra("com.ralsadex.TokenCachingStrategy.LastRefreshDate", now);

            activity.setResult(Activity.RESULT_OK, results);
            activity.finish();
        } catch (Exception e) {
            Log2.error(TAG, e);
        }
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * NetworkInfo.isAvailable for the active network.
     */
    public boolean isNetworkConnected(Context context) {
        boolean networkAvaiable = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                networkAvaiable = ni.isAvailable();
            }
        }

        return networkAvaiable;
    }

    /**
     * getCallingPackage is null when the activity was not started for a result, and then nothing
     * happens. If the caller's package differs from packageName and the activity is alive, the
     * activity is cancelled and finished and true is returned. For example, a caller "a.b" with
     * packageName "a.b" returns false and keeps the page open.
     */
    public boolean preClickLogin(Activity activity, String packageName) {
        final String callingPackage = activity.getCallingPackage();
        if (null == callingPackage) {
            return false;
        }

        boolean ret = !callingPackage.equals(packageName) && isActivityAlive(activity);
        if (ret) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }

        Log2.debug(TAG, "preClickLogin() return %b", ret);

        return ret;
    }

    /**
     * Acts only when webAction is 1 and the activity is alive: it returns RESULT_OK with the
     * USERNAME extra and finishes. onSuccess4ForgetPwd, onSuccess4Activate, onSuccess4Bind and
     * setCode follow the same pattern with webAction 2, 3, 4 and 5 and their own extras.
     */
    public void onRegSuccess(Activity activity, String username, int webAction) {
        Log2.debug(TAG, "onRegSuccess() return");

        if (webAction != 1 || !isActivityAlive(activity)) {
            return;
        }

        Intent results = new Intent();
        results.putExtra("USERNAME", username);
        activity.setResult(Activity.RESULT_OK, results);
        activity.finish();
    }

    /**
     * webAction is not checked here, so any live activity is cancelled and finished.
     */
    public void onCancel(WebActivity activity, int webAction) {
        Log2.debug(TAG, "onCancel() return");

        if (!isActivityAlive(activity)) {
            return;
        }

        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    public void onSuccess4ForgetPwd(Activity activity, String username, int webAction) {
        Log2.debug(TAG, "onSuccess4ForgetPwd() return");

        if (webAction != 2 || !isActivityAlive(activity)) {
            return;
        }

        Intent results = new Intent();
        results.putExtra("USERNAME", username);
        activity.setResult(Activity.RESULT_OK, results);
        activity.finish();
    }

    public void onSuccess4Activate(Activity activity, String username, int webAction) {
        Log2.debug(TAG, "onSuccess4Activate() return");

        if (webAction != 3 || !isActivityAlive(activity)) {
            return;
        }

        Intent results = new Intent();
        results.putExtra("USERNAME", username);
        activity.setResult(Activity.RESULT_OK, results);
        activity.finish();
    }

    /**
     * BIND_TYPE carries the bindType the caller passes in, not a value from the page.
     */
    public void onSuccess4Bind(Activity activity, String username, int bindType, String bindInfo, int webAction) {
        Log2.debug(TAG, "onSuccess4Bind() return");

        if (webAction != 4 || !isActivityAlive(activity)) {
            return;
        }

        Intent results = new Intent();
        results.putExtra("USERNAME", username);
        results.putExtra("BIND_TYPE", bindType);
        results.putExtra("BIND_INFO", bindInfo);
        activity.setResult(Activity.RESULT_OK, results);
        activity.finish();
    }

    public void setCode(Activity activity, String oauthCode, int webAction) {
        Log2.debug(TAG, "onSuccess4Bind() return");

        if (webAction != 5 || !isActivityAlive(activity)) {
            return;
        }

        Intent results = new Intent();
        results.putExtra("OAUTH_CODE", oauthCode);
        activity.setResult(Activity.RESULT_OK, results);
        activity.finish();
    }

    /**
     * isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older devices only isFinishing
     * is checked.
     */
    private boolean isActivityAlive(Activity activity) {
        if (activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }
}
