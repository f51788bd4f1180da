/*
 * Computes the screen area left usable by a display cutout, and the cutout's height, using
 * per-manufacturer probes. A static Activity reference is the shared state: GetRectArea and
 * GetNotchHeight store the one they are given, and the other queries read it, so SetMainActivity
 * or one of those two must run first. GetRectArea picks a brand probe from Build.MANUFACTURER and
 * takes the cutout height from slot 1 of its result. It then subtracts that height, doubled, from
 * the default display's metrics according to the current rotation. Probes use reflection on vendor
 * classes, a vendor system feature or system dimension resources.
 */
package com.quavotor.xylib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class AndroidCutoutRect {
    public static final String ROM_HUAWEI = "HUAWEI";

    public static final String ROM_VIVO = "VIVO";

    public static final String ROM_OPPO = "OPPO";

    public static final String ROM_QIKU = "QIKU";

    public static final String ROM_MIUI = "MIUI";

    public static final String ROM_SMARTISAN = "SMARTISAN";

    public static final String ROM_FLYME = "FLYME";

    public static final String ROM_EMUI = "EMUI";

    public static final int ROUNDED_IN_SCREEN_VOIO_MARK = 0x00000008;

    /**
     * Flag passed to FtFeature.isFeatureSupport to ask whether the screen has a notch.
     */
    public static final int NOTCH_IN_SCREEN_VOIO_MARK = 0x00000020;

    public static final boolean NoTouchPos[] = { true, false, false, false };
      
    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";

    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";

    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";

    private static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";

    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";

    private static final String TAG = "--------screenRectArea";

    /**
     * Every screen and resource query below reads this. It stays null until SetMainActivity,
     * GetRectArea or GetNotchHeight runs, and any query made before then throws
     * NullPointerException.
     */
    private static Activity mMainActivity;

    public static void SetMainActivity(Activity pMainActivity)
    {
        mMainActivity = pMainActivity;
    }

    /**
     * Returns six ints. Slots 0 and 1 hold the offset added for the cutout, slots 2 and 3 the
     * remaining width and height, and slots 4 and 5 the full metrics width and height.
     */
    public static int[] GetRectArea(Activity pMainActivity)
    {
        // Set first because the screen queries below all dereference it.
        mMainActivity = pMainActivity;
        int[] safeInsetRect = null;
        String brand = Build.MANUFACTURER.toUpperCase();
        // Only slot 1 of the probe result, the cutout height, is read below. Huawei is probed
        // without a cutout check here because RectSize_HuaWei does its own check and, with no
        // cutout, returns the four-slot full-screen rect, whose slot 1 is 0.
        if (brand.equals(ROM_HUAWEI)) {
            safeInsetRect = RectSize_HuaWei();
        } else if (brand.equals(ROM_VIVO) && isCutout_VIVO()) {
            safeInsetRect = RectSize_VIVO();
        } else if (brand.equals(ROM_MIUI) && isCutout_MIUI()) {
            safeInsetRect = RectSize_MIUI();
        } else if (brand.equals(ROM_OPPO) && isCutout_OPPO()) {
            safeInsetRect = RectSize_OPPO();
        } else {
            // Unmatched brands, and VIVO, MIUI or OPPO devices without a cutout, get {0,0}, so
            // nothing is deducted.
            safeInsetRect = new int[2];
        }
        int[] fullScreenRect = GetFullScreenRect();
        int rotation = GetScreenRotation();

        int[] screenArea = null;
        // With 1080x2340 metrics and an 80-pixel cutout at ROTATION_0, slot 1 becomes 160 and the
        // result is {0,0,1080,2180,1080,2340}.
        safeInsetRect[1] *= 2;
        if (rotation == Surface.ROTATION_0) {
            screenArea = new int[6];
            screenArea[2] = fullScreenRect[2];
            screenArea[3] = fullScreenRect[3] - safeInsetRect[1];
        } else if (rotation == Surface.ROTATION_90) {
            screenArea = new int[6];
            screenArea[0] = safeInsetRect[1];
            screenArea[2] = fullScreenRect[2] - safeInsetRect[1];
            screenArea[3] = fullScreenRect[3];
        } else if (rotation == Surface.ROTATION_180) {
            screenArea = new int[6];
            screenArea[1] = safeInsetRect[1];
            screenArea[2] = fullScreenRect[2];
            screenArea[3] = fullScreenRect[3] - safeInsetRect[1];
        } else {
            screenArea = new int[6];
            screenArea[2] = fullScreenRect[2] - safeInsetRect[1];
            screenArea[3] = fullScreenRect[3];
        }
        screenArea[4] = fullScreenRect[2];
        screenArea[5] = fullScreenRect[3];
        return screenArea;
    }

    /**
     * Returns the cutout height in pixels. It returns 0 for unmatched brands or when the brand
     * helper, which does its own cutout check, finds none.
     */
    public static int GetNotchHeight(Activity pMainActivity)
    {
        mMainActivity = pMainActivity;
        String brand = Build.MANUFACTURER.toUpperCase();
        int nNotchHeight = 0;
        if (brand.equals(ROM_HUAWEI)) {
            nNotchHeight = getHuaWeiNotchHeight();
        } else if (brand.equals(ROM_VIVO)) {
            nNotchHeight = getVIVONotchHeight();
        } else if (brand.equals(ROM_MIUI)) {
            nNotchHeight = getMIUINotchHeight();
        } else if (brand.equals(ROM_OPPO)) {
            nNotchHeight = getOPPONotchHeight();
        }
        return nNotchHeight;
    }

    /**
     * Reads targetSdkVersion of the app's own package, and returns 0 if the lookup throws
     * NameNotFoundException.
     */
    public static int GetTargetSdkVer()
    {
        Context context = mMainActivity.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            return applicationInfo.targetSdkVersion;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns {widthPixels, heightPixels} of the default display. These follow the current
     * orientation, so they swap when the device turns.
     */
    public static int[] GetScreenWH()
    {
        WindowManager windowManager = (WindowManager)mMainActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }

    /**
     * Gives the same metrics as GetScreenWH laid out as a rect: origin 0,0 in slots 0 and 1, and
     * width and height in slots 2 and 3.
     */
    public static int[] GetFullScreenRect()
    {
        WindowManager windowManager = (WindowManager)mMainActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int[] nRects = new int[4];

        nRects[0] = 0;
        nRects[1] = 0;
        nRects[2] = displayMetrics.widthPixels;
        nRects[3] = displayMetrics.heightPixels;

        return nRects;
    }

    /**
     * Returns one of the Surface.ROTATION_* constants.
     */
    public static int GetScreenRotation()
    {
        WindowManager windowManager = (WindowManager)mMainActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }

    /*** 
     * 华为是否有凹槽
     */
    static boolean isCutout_HuaWei() {
        Context context = mMainActivity.getApplicationContext();
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // Loads the vendor class by name through the app's class loader. Where it is absent
            // this throws ClassNotFoundException and the result stays false.
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is invoked as a static method, so the class object passed as the
            // receiver is ignored.
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen Exception");
        } finally {
            Log.e(TAG, "RectSize_HuaWei: boolean:" + ret);
            // Returning from finally discards any pending exception, so this method never throws
            // and yields false on every failure. It also logs at error level on every call.
            return ret;
        }
    }

    static int getHuaWeiNotchHeight() {
        if (!isCutout_HuaWei()) {
            return 0;
        }
        Context context = mMainActivity.getApplicationContext();
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            int[] notchSize = (int[]) get.invoke(hwNotchSizeUtil);
            // Slot 1 of the array from getNotchSize is taken as the height.
            return notchSize[1];
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Returns {screen height, cutout height}. With no cutout it returns the four-slot full-screen
     * rect, whose slot 1 is 0. If reflection fails it returns {0,0}.
     */
    static int[] RectSize_HuaWei() {
        if (!isCutout_HuaWei()) {
            return GetFullScreenRect();
        }

        int[] ret = new int[]{0, 0};
        Context context = mMainActivity.getApplicationContext();
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            int[] notchSize = (int[]) get.invoke(hwNotchSizeUtil);
            return new int[]{GetScreenWH()[1], notchSize[1]};
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
        }

        return ret;
    }


    // ------------------------------------------------ vivo ------------------------------------------------------------


    static boolean isCutout_VIVO() {
        Context context = mMainActivity.getApplicationContext();
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");

            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // The int flag NOTCH_IN_SCREEN_VOIO_MARK asks whether a notch is present.
            ret = (boolean) get.invoke(ftFeature,
                    NOTCH_IN_SCREEN_VOIO_MARK);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen Exception");
        } finally {
            Log.e(TAG, "RectSize_VIVO: boolean:" + ret);
            return ret;
        }
    }

    static int getVIVONotchHeight() {
        if (!isCutout_VIVO()) {
            return 0;
        }
        Resources resources = mMainActivity.getResources();
        // The system status bar height serves as the notch height on this brand.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    static int[] RectSize_VIVO() {
        if (!isCutout_VIVO()) {
            // This branch returns the screen size, whose slot 1 is the full height. GetRectArea
            // never reaches it because it checks isCutout_VIVO first.
            return GetScreenWH();
        }

        Resources resources = mMainActivity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        int[] fullScreenRect = GetFullScreenRect();
        int rotation = GetScreenRotation();
        // Every rotation yields {metrics width, status bar height}, and GetRectArea reads only
        // slot 1.
        if (rotation == Surface.ROTATION_0) {
            return new int[]{fullScreenRect[2], height};
        } else if (rotation == Surface.ROTATION_90) {
            return new int[]{fullScreenRect[2], height};
        } else if (rotation == Surface.ROTATION_270) {
            return new int[]{fullScreenRect[2], height};
        }

        return new int[]{fullScreenRect[2], height};
    }

    // ------------------------------------------------ oppo ------------------------------------------------------------


    static boolean isCutout_OPPO() {
        Context context = mMainActivity.getApplicationContext();
        // Cutout presence comes from a vendor system feature flag declared by the device.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    static int getOPPONotchHeight() {
        if (!isCutout_OPPO()) {
            return 0;
        }
        // No per-device query is made, and any cutout is reported as a fixed 80 pixels.
        return 80;
    }

    static int[] RectSize_OPPO() {
        if (!isCutout_OPPO()) {
            // As with VIVO, GetRectArea checks isCutout_OPPO first, so the full-size fallback is
            // not used there.
            return GetScreenWH();
        }

        return new int[]{GetScreenWH()[1], 80};
    }


    // ------------------------------------------------ mi ------------------------------------------------------------


    static boolean isCutout_MIUI() {
        final Context context = mMainActivity.getApplicationContext();
        boolean ret = false;
        try {
            final Resources resources = context.getResources();
            // getIdentifier returns 0 when the dimension is not defined, which the > 0 check
            // treats as no cutout.
            final int resourceId = resources.getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                ret = resources.getDimensionPixelSize(resourceId) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return ret;
        }
    }

    static int getMIUINotchHeight() {
        if (!isCutout_MIUI()) {
            return 0;
        }
        int ret = 0;
        final Context context = mMainActivity.getApplicationContext();
        final Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            try {
                ret = resources.getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Returning from finally ends the method with whatever ret holds, which is 0 if
                // the lookup threw.
                return ret;
            }
        }
        return ret;
    }

    /**
     * There is no cutout check here because GetRectArea calls isCutout_MIUI first. If the resource
     * is missing the result is {0,0}.
     */
    static int[] RectSize_MIUI() {
        final Context context = mMainActivity.getApplicationContext();
        final Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier("notch_height", "dimen", "android");
        int[] screenWidthHeight = GetScreenWH();
        int[] width_height = new int[2];
        if (resourceId > 0) {
            width_height[0] = screenWidthHeight[1];
            width_height[1] = resources.getDimensionPixelSize(resourceId);
            return width_height;
        }
        return width_height;
    }

}
