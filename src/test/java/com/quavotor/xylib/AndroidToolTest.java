/*
 * Exercises AndroidTool's APK install and device id on an activity started by Robolectric.
 * installApk is checked through the VIEW intent it starts and, via the Granting activity, through
 * the URI grants it makes to an installer that resolves that intent. GetDeviceId is checked
 * through its three fallbacks by faking the phone and Wi-Fi services.
 */
package com.quavotor.xylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.xy.unity.QuickUnityPlayerproxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidToolTest {

    private static QuickUnityPlayerproxyActivity start() {
        return Robolectric.buildActivity(QuickUnityPlayerproxyActivity.class).setup().get();
    }

    /**
     * Drains the started-activity queue until a VIEW intent turns up, skipping any other starts;
     * it returns null once the queue is empty, so null means installApk started no viewer.
     */
    private static Intent nextView(QuickUnityPlayerproxyActivity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction()));
        return intent;
    }

    /** Records the access that installApk grants to each installer. */
    public static class Granting extends Activity {
        /**
         * Filled by grantUriPermission, one entry per call, so the test sees both how many grants
         * were made and their flags.
         */
        final List<Integer> modes = new ArrayList<>();

        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            modes.add(modeFlags);
        }
    }

    @Test
    public void installApkOpensTheInstallerOnlyForProviderFiles() throws Exception {
        QuickUnityPlayerproxyActivity activity = start();
        File apk = new File(activity.getExternalFilesDir(null), "update.apk");
        apk.createNewFile();
        AndroidTool.installApk(apk.getPath(), activity);
        Intent intent = nextView(activity);
        // A file under the external files directory is expected as a content URI with the
        // external_files segment and the file name.
        assertEquals("content://com.special.warshiplegend.idle.asia.resources.fileProvider/external_files/update.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A file in the cache directory is expected to produce no VIEW intent at all.
        AndroidTool.installApk(new File(activity.getCacheDir(), "other.apk").getPath(), activity);
        assertNull(nextView(activity));

        // Built without setup; only its package manager and the recorded grants are used.
        Granting granting = Robolectric.buildActivity(Granting.class).get();
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "installer";
        // Registers one installer that resolves the earlier VIEW intent, so installApk has exactly
        // one package to grant to, and a single read grant is expected.
        shadowOf(granting.getPackageManager()).addResolveInfoForIntent(intent, installer);
        AndroidTool.installApk(apk.getPath(), granting);
        assertEquals(List.of(Intent.FLAG_GRANT_READ_URI_PERMISSION), granting.modes);
    }

    @Test
    public void deviceIdIsImeiElseMacDigestElseEmpty() throws Exception {
        QuickUnityPlayerproxyActivity activity = start();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("aa:bb:cc:11:22:33");
        shadowOf(wm).setConnectionInfo(info);

        // While the IMEI is readable it is returned unchanged.
        assertEquals("356938035643809", AndroidTool.GetDeviceId(activity));

        // Without phone-state access the id falls back to the MAC: upper-cased, colons removed,
        // MD5-hashed and written as 32 lower-case hex digits; %032x keeps leading zeros that
        // BigInteger would drop.
        shadowOf(tm).setReadPhoneStatePermission(false);
        byte[] md5 = MessageDigest.getInstance("MD5").digest("AABBCC112233".getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), AndroidTool.GetDeviceId(activity));

        shadowOf(info).setMacAddress("");
        // With no IMEI and an empty MAC the expected id is empty.
        assertEquals("", AndroidTool.GetDeviceId(activity));
    }
}
