/*
 * Drives the launcher activity's storage-permission flow, resource lookup, version code and exit.
 * Starting the activity asks for read and write storage under code 9999 unless an OBB file is
 * readable or both permissions are granted. onRequestPermissionsResult then either explains and
 * asks again under 10000, or after a second denial offers the app's settings page or a toast.
 * Dialogs are read through ShadowAlertDialog and pressed through click.
 */
package com.xy.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.special.warshiplegend.idle.asia.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class QuickUnityPlayerproxyActivityTest {

    private static final String PKG = "com.special.warshiplegend.idle.asia.resources";
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * One denial per entry of STORAGE, in the same order.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    private static QuickUnityPlayerproxyActivity start() {
        return Robolectric.buildActivity(QuickUnityPlayerproxyActivity.class).setup().get();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers post work to the main looper; idling it runs that work so the next
        // request, started activity or toast exists before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRequestsStorageWhenNoObbIsReadable() {
        // A fresh start has no OBB and no granted storage, so the request is made during setup.
        ShadowActivity.PermissionsRequest request = shadowOf(start()).getLastRequestedPermission();
        assertEquals(9999, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
    }

    @Test
    public void startRequestsNothingWithReadableObbOrGrantedPermissions() throws Exception {
        // Gives the shadow environment external storage so getObbDir yields a directory that can
        // be created.
        ShadowEnvironment.addExternalDir("external");
        File obbDir = RuntimeEnvironment.getApplication().getObbDir();
        obbDir.mkdirs();
        // The name has the form main.<number>.<package>.obb; its 1 equals the version code
        // versionCodeIsTheManifests expects.
        File obb = new File(obbDir, "main.1." + PKG + ".obb");
        assertTrue(obb.createNewFile());
        // With the OBB readable no permission is requested, even though storage was never granted.
        assertNull(shadowOf(start()).getLastRequestedPermission());

        assertTrue(obb.delete());
        // Once the OBB is gone, granting both permissions up front also means no request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void deniedWithRationaleExplainsAndAsksAgain() {
        QuickUnityPlayerproxyActivity activity = start();
        // Both permissions are marked as wanting a rationale before the first-round denial
        // arrives.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], true);
        activity.onRequestPermissionsResult(9999, STORAGE, DENIED);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_dlg_1), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.permission_dlg_2), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.permission_dlg_4), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button asks again, now under 10000, which marks the second round.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10000, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
    }

    @Test
    public void noDialogWithoutRationaleOrWhenNotDenied() {
        QuickUnityPlayerproxyActivity activity = start();
        // A 9999 denial without rationale, a 9999 grant, a 10000 result with an empty array and an
        // unrelated code 1 must all leave no dialog.
        activity.onRequestPermissionsResult(9999, STORAGE, DENIED);
        activity.onRequestPermissionsResult(9999, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(10000, STORAGE, new int[0]);
        activity.onRequestPermissionsResult(1, STORAGE, DENIED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deniedAgainOffersSettingsOrToast() {
        QuickUnityPlayerproxyActivity activity = start();
        // A 10000 denial needs no rationale flag to show the second dialog, whose message is the
        // third string rather than the second.
        activity.onRequestPermissionsResult(10000, STORAGE, DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_dlg_1), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.permission_dlg_3), shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // Skips other activities started for a result until the settings screen appears.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction())) {
            settings = shadowOf(activity).getNextStartedActivityForResult();
        }
        // Settings opens with request code 999 and a package: URI for this app, so it lands on the
        // app's details page.
        assertEquals(999, settings.requestCode);
        assertEquals("package:" + PKG, settings.intent.getDataString());

        activity.onRequestPermissionsResult(10000, STORAGE, DENIED);
        // The negative button of another second-round dialog shows a toast with the seventh string
        // instead of opening settings.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.permission_dlg_7), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resourceIdByNameReadsR() {
        // Looks up a resource id from package, type and name; the test expects the R constant,
        // whose string is "Ask again".
        int id = QuickUnityPlayerproxyActivity.getResourseIdByName(PKG, "string", "permission_dlg_4");
        assertEquals(R.string.permission_dlg_4, id);
        assertEquals("Ask again", RuntimeEnvironment.getApplication().getString(id));
        // An unknown name, a wrong type or an unknown package each give 0.
        assertEquals(0, QuickUnityPlayerproxyActivity.getResourseIdByName(PKG, "string", "missing"));
        assertEquals(0, QuickUnityPlayerproxyActivity.getResourseIdByName(PKG, "color", "permission_dlg_4"));
        assertEquals(0, QuickUnityPlayerproxyActivity.getResourseIdByName("no.such.pkg", "string", "permission_dlg_4"));
    }

    @Test
    public void versionCodeIsTheManifests() {
        assertEquals(1, QuickUnityPlayerproxyActivity.getVersionCode(start()));
    }

    @Test
    @SuppressWarnings("removal")
    public void exitGameFinishesAndExits() {
        QuickUnityPlayerproxyActivity activity = start();
        SecurityManager previous = System.getSecurityManager();
        // checkPermission does nothing, so installing and later restoring a manager is allowed;
        // checkExit throws, turning System.exit into an exception the test catches so the JVM
        // keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.exitGame();
            fail("System.exit was not called");
        } catch (SecurityException e) {
            // The message carries the exit status, so this shows exitGame exits with 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests get normal exit and permission checks even if an
            // assertion fails.
            System.setSecurityManager(previous);
        }
        // Being marked as finishing after the exit threw shows finish ran before System.exit.
        assertTrue(activity.isFinishing());
    }
}
