/*
 * Checks AndroidCutoutRect's notch and screen figures on a screen the tests expect to be 320 by
 * 470. The device maker is faked through Build.MANUFACTURER, and the notch through a package
 * feature or HwNotchSizeUtil. Each test sets the maker before starting the activity, and reset
 * puts the maker and the HUAWEI notch back so no test sees another's setup.
 */
package com.quavotor.xylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.Surface;

import com.huawei.android.util.HwNotchSizeUtil;
import com.xy.unity.QuickUnityPlayerproxyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidCutoutRectTest {

    /**
     * Read once when the class loads, so reset can put back the real value after start has
     * overwritten it.
     */
    private static final String MANUFACTURER = Build.MANUFACTURER;

    private static QuickUnityPlayerproxyActivity start(String manufacturer) {
        // Set before the activity is built, so everything read afterwards sees the fake maker.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        return Robolectric.buildActivity(QuickUnityPlayerproxyActivity.class).setup().get();
    }

    @After
    public void reset() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", MANUFACTURER);
        // Null makes HwNotchSizeUtil report no notch, which the other brands' cases rely on.
        HwNotchSizeUtil.notchSize = null;
    }

    @Test
    public void oppoNotchIsTakenOffTwiceForTheRotation() {
        QuickUnityPlayerproxyActivity activity = start("oppo");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(80, AndroidCutoutRect.GetNotchHeight(activity));
        // The notch comes off the height twice: 470 - 2 * 80 = 310 for the usable part, while the
        // last pair stays the full 320 by 470.
        assertArrayEquals(new int[]{0, 0, 320, 310, 320, 470}, AndroidCutoutRect.GetRectArea(activity));

        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(Surface.ROTATION_90, AndroidCutoutRect.GetScreenRotation());
        // After a quarter turn the notch comes off the width instead: 320 - 2 * 80 = 160, and the
        // rectangle starts at x = 160.
        assertArrayEquals(new int[]{160, 0, 160, 470, 320, 470}, AndroidCutoutRect.GetRectArea(activity));
    }

    @Test
    public void huaweiNotchComesFromItsSizeUtil() {
        // Set before start; the expected height 60 is the array's second element, and 470 - 2 * 60
        // = 350.
        HwNotchSizeUtil.notchSize = new int[]{300, 60};
        QuickUnityPlayerproxyActivity activity = start("HUAWEI");
        assertEquals(60, AndroidCutoutRect.GetNotchHeight(activity));
        assertArrayEquals(new int[]{0, 0, 320, 350, 320, 470}, AndroidCutoutRect.GetRectArea(activity));
    }

    @Test
    public void noNotchOrUnknownBrandGivesTheFullScreen() {
        // OPPO without the feature flag, HUAWEI with a null notch and an unknown maker are each
        // expected to give a zero notch and the whole screen.
        for (String brand : new String[]{"OPPO", "HUAWEI", "Acme"}) {
            QuickUnityPlayerproxyActivity activity = start(brand);
            assertEquals(0, AndroidCutoutRect.GetNotchHeight(activity));
            assertArrayEquals(new int[]{0, 0, 320, 470, 320, 470}, AndroidCutoutRect.GetRectArea(activity));
        }
    }

    @Test
    public void screenSizeSwapsInLandscape() {
        AndroidCutoutRect.SetMainActivity(start("Acme"));
        assertArrayEquals(new int[]{320, 470}, AndroidCutoutRect.GetScreenWH());
        // Adding the land qualifier turns the configuration to landscape, and the expected width
        // and height swap.
        RuntimeEnvironment.setQualifiers("+land");
        assertArrayEquals(new int[]{470, 320}, AndroidCutoutRect.GetScreenWH());
        assertArrayEquals(new int[]{0, 0, 470, 320}, AndroidCutoutRect.GetFullScreenRect());
    }

    @Test
    public void targetSdkIsTheManifests() {
        AndroidCutoutRect.SetMainActivity(start("Acme"));
        assertEquals(34, AndroidCutoutRect.GetTargetSdkVer());
    }
}
