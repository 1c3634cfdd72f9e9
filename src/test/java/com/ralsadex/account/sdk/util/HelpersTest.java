/*
 * Checks the SDK's small utilities one at a time against a plain Robolectric application. It
 * covers resource ids found by name through the test R class, manifest meta-data read as text, hex
 * digests, a JSON wrapper that reads null as null, and argument preconditions. No SDK session or
 * AppProcess state is involved, only the application context.
 */
package com.ralsadex.account.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The helpers an app calls, by the rules their comments give. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void resourceIdsAreFoundByName() {
        ResourceIds ids = ResourceIds.getInstance(RuntimeEnvironment.getApplication());
        // getStringId finds account_title in the test R class and returns -1 for an unknown name.
        assertEquals(com.ralsadex.account.sdk.R.string.account_title, ids.getStringId("account_title"));
        assertEquals(-1, ids.getStringId("missing"));
        // R has no drawable class, so a drawable lookup throws IllegalArgumentException instead of
        // returning -1.
        assertThrows(IllegalArgumentException.class, () -> ids.getDrawableId("icon"));
    }

    @Test
    public void metaDataIsReadAsText() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putInt("TCL_APPID", 123);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // An int meta-data value comes back as its text, so 123 reads as "123". An absent key
        // gives null, and a null context throws.
        assertEquals("123", ManifestMetaData.readMetaData(app, "TCL_APPID"));
        assertNull(ManifestMetaData.readMetaData(app, "REDIRECT_URI"));
        assertThrows(IllegalArgumentException.class, () -> ManifestMetaData.readMetaData(null, "TCL_APPID"));
    }

    @Test
    public void digestsAreLowerCaseHex() {
        // MD5 yields 32 lower-case hex digits and SHA-1 yields 40; the string and byte forms of
        // SHA-1 agree for the same ASCII text.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtils.md5(""));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.sha1("abc"));
        assertEquals(HashUtils.sha1("abc"), HashUtils.sha1(new byte[] {'a', 'b', 'c'}));
        // The test app doesn't run under the system uid.
        assertFalse(HashUtils.isSystemUidApp(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void safeJsonReadsNullAsNull() throws JSONException {
        SafeJsonObject json = new SafeJsonObject("{\"a\":null,\"b\":\"null\",\"c\":\"x\",\"d\":[1],\"e\":3}");
        // JSON null, the string "null" and a default of "null" all read as Java null. Reading null
        // as an array gives null, and optJSONArray on a number gives null, while a missing key
        // still throws.
        assertNull(json.getString("a"));
        assertNull(json.optString("b"));
        assertEquals("x", json.optString("c"));
        assertNull(json.optString("missing", "null"));
        assertNull(json.getJSONArray("a"));
        assertNull(json.optJSONArray("e"));
        assertEquals(1, json.getJSONArray("d").length());
        assertThrows(JSONException.class, () -> json.getJSONArray("missing"));
    }

    @Test
    public void preconditionsRejectWhatTheyName() {
        // The thrown message quotes the argument name, here 'request'.
        NullPointerException npe = assertThrows(NullPointerException.class, () -> Preconditions.checkNotNull(null, "request"));
        assertTrue(npe.getMessage().contains("'request'"));
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkStringNotEmpty("", "appId"));
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkNotNullNotEmpty(Collections.emptyList(), "list"));
        // Null collections throw NullPointerException and empty ones IllegalArgumentException; a
        // null element gives NullPointerException and an empty string IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> Preconditions.checkNotNullNotEmpty(null, "list"));
        assertThrows(NullPointerException.class, () -> Preconditions.checkNoNullElements(Arrays.asList("a", null), "list"));
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkNoNullOrEmptyStrings(Arrays.asList("a", ""), "list"));
        // null passes when null is among the allowed values; a value outside them throws.
        Preconditions.checkOneOf(null, "type", "AUTH", null);
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkOneOf("X", "type", "AUTH"));
    }
}
