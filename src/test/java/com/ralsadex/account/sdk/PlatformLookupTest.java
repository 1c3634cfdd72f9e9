/*
 * Exercises PlatformLookup's two ways of reaching the account service app: resolving its service
 * intent through the package manager, and negotiating a protocol version with it. Each test begins
 * from AppProcess.start, so no session or context from an earlier test is seen. The service and
 * the provider are installed into Robolectric's package manager only inside the test that needs
 * them. selectVersion is called directly with hand-built version sets, so its choice can be
 * checked without any provider.
 */
package com.ralsadex.account.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.ralsadex.account.provider.PlatformProvider;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Finding the account service and negotiating its version. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLookupTest {

    @Test
    public void platformServiceIsFoundOnlyInATrustedPackage() {
        Application app = AppProcess.start();
        // With nothing installed, the lookup yields null rather than throwing.
        assertNull(PlatformLookup.findPlatformService(app));

        PackageInfo accountApp = new PackageInfo();
        accountApp.packageName = AccountPackageVerifier.PLATFORM_PACKAGE;
        accountApp.signatures = new Signature[] {new Signature("0123456789abcdef")};
        shadowOf(app.getPackageManager()).installPackage(accountApp);
        ComponentName service = new ComponentName(AccountPackageVerifier.PLATFORM_PACKAGE, "com.ralsadex.account.PlatformService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        IntentFilter filter = new IntentFilter(PlatformLookup.ACTION_PLATFORM_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, filter);
        // A package under the platform name, with this signature and a service answering the
        // action in the default category, still gives null here.
        assertNull(PlatformLookup.findPlatformService(app));

        // Setting the brand alone changes nothing. Only once the app is also flagged debuggable
        // does the lookup return an intent, addressed to the platform package with the service
        // action.
        ShadowBuild.setBrand("generic_x86");
        assertNull(PlatformLookup.findPlatformService(app));
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Intent found = PlatformLookup.findPlatformService(app);
        assertEquals(AccountPackageVerifier.PLATFORM_PACKAGE, found.getPackage());
        assertEquals(PlatformLookup.ACTION_PLATFORM_SERVICE, found.getAction());
    }

    @Test
    public void versionIsNegotiatedFromTheProvidersVersions() {
        Application app = AppProcess.start();
        assertEquals(PlatformLookup.NO_VERSION, PlatformLookup.isVersionSupported(app, 3));
        PlatformProvider provider = Robolectric.setupContentProvider(PlatformProvider.class,
                "com.ralsadex.account.provider.PlatformProvider");
        // A registered provider that has had no versions set answers NO_VERSION, the same as no
        // provider at all.
        assertEquals(PlatformLookup.NO_VERSION, PlatformLookup.isVersionSupported(app, 3));
        // After setVersions(3, 1, 3), asking for 3 gives 3, while asking for 2 gives NO_VERSION.
        provider.setVersions(3, 1, 3);
        assertEquals(3, PlatformLookup.isVersionSupported(app, 3));
        assertEquals(PlatformLookup.NO_VERSION, PlatformLookup.isVersionSupported(app, 2));
    }

    @Test
    public void selectVersionTakesTheHighestSharedVersionCapped() {
        // Traces: {3,5} and {1,5} share 5, so the result is 5. {3,75} and {3,75} share 75, which
        // the cap of 71 lowers to 71. {3,5} and {1,3} share only 3. No common value, or an empty
        // set, gives NO_VERSION.
        assertEquals(5, PlatformLookup.selectVersion(versions(3, 5), 71, new int[] {1, 5}));
        assertEquals(71, PlatformLookup.selectVersion(versions(3, 75), 71, new int[] {3, 75}));
        assertEquals(3, PlatformLookup.selectVersion(versions(3, 5), 71, new int[] {1, 3}));
        assertEquals(PlatformLookup.NO_VERSION, PlatformLookup.selectVersion(versions(5, 8), 71, new int[] {9}));
        assertEquals(PlatformLookup.NO_VERSION, PlatformLookup.selectVersion(versions(4, 8), 71, new int[] {2, 6}));
        assertEquals(PlatformLookup.NO_VERSION, PlatformLookup.selectVersion(versions(), 71, new int[] {1}));
    }

    /**
     * Builds the sorted set that selectVersion takes from loose values; the TreeSet drops
     * duplicates.
     */
    static TreeSet<Integer> versions(Integer... versions) {
        return new TreeSet<>(Arrays.asList(versions));
    }
}
