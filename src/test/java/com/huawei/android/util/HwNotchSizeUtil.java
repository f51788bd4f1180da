package com.huawei.android.util;

/** The notch API of HUAWEI devices, as AndroidCutoutRect finds it by reflection; tests set the notch. */
public class HwNotchSizeUtil {

    public static int[] notchSize;

    public static boolean hasNotchInScreen() {
        return notchSize != null;
    }

    public static int[] getNotchSize() {
        return notchSize;
    }
}
