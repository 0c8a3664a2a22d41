/*
 * Checks Util's notch probes on a Robolectric activity. On a plain device each vendor probe is
 * false and so is hasNotchScreen. One vendor signal makes hasNotchScreen true: a package-manager
 * feature, a vendor class loadable through the activity's class loader, or a system property read
 * once the manufacturer matches.
 */
package com.brinelia.bradaza.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aPlainDeviceHasNoNotchAndEachVendorProbeSaysFalse() {
        assertFalse(Util.hasNotchAtHuawei(activity));
        assertFalse(Util.hasNotchAtVivo(activity));
        assertFalse(Util.hasNotchAtOPPO(activity));
        assertFalse(Util.hasNotchAtSmartian(activity));
        assertFalse(Util.hasNotchAtLenovo(activity));
        assertFalse(Util.hasNotchAtMZ(activity));
        // An unset property reads as 0.
        assertEquals(0, Util.getInt("ro.miui.notch", activity));
        assertNull(Util.isAndroidP(activity));
        assertFalse(Util.hasNotchScreen(activity));
        // The status bar height is the platform's status_bar_height dimension in pixels.
        assertEquals(activity.getResources().getDimensionPixelSize(activity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android")), Util.getStatusBarHeight(activity));
    }

    @Test
    public void anyVendorProbeMakesANotch() {
        // This one package-manager feature alone is enough for hasNotchScreen.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(Util.hasNotchScreen(activity));
    }

    /** The vendor's class on a Smartisan phone: isFeatureSupport answers the flags it has. */
    public static class DisplayUtilsSmt {
        /**
         * Flags the test sets; isFeatureSupport matches them bitwise against the flag asked for.
         */
        static int features;

        public static boolean isFeatureSupport(int flag) {
            return (features & flag) != 0;
        }
    }

    /** An activity on a Smartisan phone, whose class loader has the vendor's class. */
    public static class SmartisanActivity extends Activity {
        @Override
        public ClassLoader getClassLoader() {
            // For that one class name the wrapping loader returns the test's DisplayUtilsSmt, and
            // it defers every other name to the activity's own loader.
            return new ClassLoader(super.getClassLoader()) {
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    return name.equals("smartisanos.api.DisplayUtilsSmt") ? DisplayUtilsSmt.class : super.loadClass(name, resolve);
                }
            };
        }
    }

    @Test
    public void smartisanAnswersItsVendorsFlag() {
        Activity smartisan = Robolectric.buildActivity(SmartisanActivity.class).setup().get();
        // With SMARTIAN_NOTCH in the flags the probe answers true; with no flags, false.
        DisplayUtilsSmt.features = Util.SMARTIAN_NOTCH;
        assertTrue(Util.hasNotchAtSmartian(smartisan));
        DisplayUtilsSmt.features = 0;
        assertFalse(Util.hasNotchAtSmartian(smartisan));
    }

    @Test
    public void xiaomiReadsItsNotchProperty() {
        ShadowSystemProperties.override("ro.miui.notch", "1");
        // The property is set, but the manufacturer doesn't match yet, so getInt still gives 0.
        // After the manufacturer is set it reads 1, so the property only counts for that
        // manufacturer.
        assertEquals(0, Util.getInt("ro.miui.notch", activity));
        ShadowBuild.setManufacturer("Xiaomi");
        assertTrue(Util.isXiaomi());
        assertEquals(1, Util.getInt("ro.miui.notch", activity));
        assertTrue(Util.hasNotchScreen(activity));
    }
}
