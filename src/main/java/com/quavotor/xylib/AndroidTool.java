/*
 * Starts the system package installer for an APK path and builds a device identifier. Each entry
 * point stores its Activity in the static mMainActivity before using it. The identifier is the
 * telephony device ID when one is available; otherwise the Wi-Fi MAC address is normalized and
 * returned as an MD5 hex string.
 */
package com.quavotor.xylib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class AndroidTool
{

    /**
     * Shared by both methods and set by SetMainActivity or by either method's Activity argument.
     */
    private static Activity mMainActivity;

    public static void SetMainActivity(Activity pMainActivity)
    {
        mMainActivity = pMainActivity;
    }

    // 安装apk
    public static void installApk(String url, Activity pMainActivity)
    {
        mMainActivity = pMainActivity;
        try
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.v("android", url);
            File apkFile = new File(url);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                String authority = mMainActivity.getApplicationContext().getPackageName() + ".fileProvider";
                Log.v("android", authority);
                uri = FileProvider.getUriForFile(mMainActivity, authority, apkFile);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //申请临时访问权限
            } else
            {
                uri = Uri.fromFile(apkFile);
                Log.v("android", apkFile.getAbsolutePath());
            }
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            // Grants read access on the URI to every activity that can handle the intent, on top
            // of the intent flag. Any exception is printed, and the installer simply doesn't
            // start.
            List<ResolveInfo> resInfoList = mMainActivity.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resInfoList)
            {
                String packageName = info.activityInfo.packageName;
                mMainActivity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            mMainActivity.startActivity(i);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty telephony ID is returned as it is, unhashed; only the MAC fallback is hashed.
     * Both lookups swallow exceptions, so a failure just moves on to the next source.
     */
    public static String GetDeviceId(Activity pMainActivity)
    {
        mMainActivity = pMainActivity;
        String strDeviceId = "";

        try
        {
            TelephonyManager tm = (TelephonyManager)mMainActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            strDeviceId = tm.getDeviceId();
        }
        catch (Exception e)
        {

        }
        if (!TextUtils.isEmpty(strDeviceId))
        {
            return strDeviceId;
        }

        try
        {
            WifiManager wm = (WifiManager)mMainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The MAC is upper-cased with its colons removed, so "0a:1b" becomes "0A1B". A null
            // address makes toUpperCase throw, which leaves strDeviceId null.
            strDeviceId = wm.getConnectionInfo().getMacAddress();
            strDeviceId = strDeviceId.toUpperCase();
            strDeviceId = strDeviceId.replace(":", "");
        }
        catch (Exception e)
        {
        }
        // An empty or null value is returned without hashing.
        if (TextUtils.isEmpty(strDeviceId)) {
            return strDeviceId;
        }

        MessageDigest digest = null;
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return "";
        }
        byte[] input = null;
        try
        {
            input = digest.digest(strDeviceId.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return "";
        }

        StringBuilder sb = new StringBuilder(input.length * 2);
        for (byte b : input) {

            // Masking maps the signed byte to 0..255, and values under 16 get a leading zero so
            // each byte yields two hex digits. For example, 10 becomes "0a" and -1 becomes 255,
            // "ff", giving 32 characters for MD5's 16 bytes.
            int bi = b & 0xFF;
            if (bi < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(bi));
        }
        return sb.toString();
    }
}
