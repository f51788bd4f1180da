/*
 * Starts the launcher activity as Android would, registers it with AndroidCutoutRect, then prints
 * what each helper returns on Robolectric's default device. Nothing is asserted, so it passes
 * whatever the values are and serves as a readable sample of the calls.
 */
package com.xy.unity;

import com.quavotor.xylib.AndroidCutoutRect;
import com.quavotor.xylib.AndroidTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The hosts' part: Android (Robolectric here) starts the launcher activity, then the helpers are
 * called as the game's scripts call them. Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void start() {
        QuickUnityPlayerproxyActivity activity = Robolectric.buildActivity(QuickUnityPlayerproxyActivity.class).setup().get();
        // Called first, as the other tests also do, because GetTargetSdkVer, GetScreenWH and
        // GetFullScreenRect take no activity argument.
        AndroidCutoutRect.SetMainActivity(activity);
        System.out.println("GetRectArea: " + Arrays.toString(AndroidCutoutRect.GetRectArea(activity)));
        System.out.println("GetNotchHeight: " + AndroidCutoutRect.GetNotchHeight(activity));
        System.out.println("GetTargetSdkVer: " + AndroidCutoutRect.GetTargetSdkVer());
        System.out.println("GetScreenWH: " + Arrays.toString(AndroidCutoutRect.GetScreenWH()));
        System.out.println("GetFullScreenRect: " + Arrays.toString(AndroidCutoutRect.GetFullScreenRect()));
        System.out.println("GetScreenRotation: " + AndroidCutoutRect.GetScreenRotation());
        System.out.println("getVersionCode: " + QuickUnityPlayerproxyActivity.getVersionCode(activity));
        System.out.println("GetDeviceId: " + AndroidTool.GetDeviceId(activity));
    }
}
