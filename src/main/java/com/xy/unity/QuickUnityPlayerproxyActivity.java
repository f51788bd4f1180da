/*
 * Checks, before the Unity player starts, whether the expansion obb file can be opened, and asks
 * for external storage read and write permission if it cannot. If the user denies,
 * onRequestPermissionsResult shows dialogs whose texts are looked up by name through
 * getResourseIdByName: first a rationale dialog that asks again with request code 10000, then, on
 * a second denial, a dialog that offers the app settings screen. exitGame finishes the activity
 * and ends the process.
 */
package com.xy.unity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class QuickUnityPlayerproxyActivity extends UnityPlayerActivity {

    /**
     * Request code passed with the app details settings screen launched from the second denial
     * dialog.
     */
    private final int REQUEST_RECORD_PERMISSION_SETTING = 999;
    private final int REQUEST_RECORD_PERMISSION_STORAGE = 9999;
    /**
     * Set in doInit from the orientation in effect when the activity is created.
     */
    boolean isLancScape = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //////////权限验证
        doInit();
        super.onCreate(savedInstanceState);

    }


    public static int getVersionCode(Context context)
    {
        // The version code forms part of the obb file name that doInit probes.
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context)
    {
        PackageInfo packageInfo = null;
        try
        {
            // Any exception is printed and null is returned, so callers get null rather than an
            // exception.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return packageInfo;
    }



    public void doInit() {

        isLancScape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        // try to open the obb file; if it cannot be read, storage permission is needed
        boolean needPermission = false;
        try {
            if (getObbDir() != null) {

                // For example, version code 12 and package a.b give "<obb dir>/main.12.a.b.obb".
                String obbpath = getObbDir().getPath() + "/main."+getVersionCode(this)+"." + getPackageName()+".obb";

                File obbfile = new File(obbpath);
                // Opening the reader only probes readability. A missing or unreadable file throws
                // an IOException (FileNotFoundException), which marks permission as needed.
                BufferedReader readobb = new BufferedReader(new FileReader(obbfile));
                readobb.close();
            }
            else
                needPermission = true;

        } catch (IOException e) {
            needPermission = true;
        }

        try {
            if (needPermission) {
                // If either permission is missing, both are requested together under code 9999. If
                // both are already granted, no request is made.
                if (ContextCompat.checkSelfPermission(QuickUnityPlayerproxyActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(QuickUnityPlayerproxyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] writePermission = new String[2];
                    writePermission[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
                    writePermission[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    ActivityCompat.requestPermissions(QuickUnityPlayerproxyActivity.this, writePermission, REQUEST_RECORD_PERMISSION_STORAGE);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads packageName + ".R" and scans its nested classes, taking the part of each binary name
     * after '$' ("…R$string" gives "string"). It reads the named static int field from the
     * matching class. It returns 0 when no class matches or when a caught reflection error occurs.
     */
    public static int getResourseIdByName(String packageName, String className, String name) {
        int id = 0;
        Class r;
        Class[] classes;
        Class desireClass = null;

        try {
            r = Class.forName(packageName + ".R");
            classes = r.getClasses();

            for (int i = 0; i < classes.length; i++) {
                String simpleName = classes[i].getName().split("\\$")[1];
                if (simpleName.equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null) {
                // The field is static, so the object passed to getInt is ignored.
                id = desireClass.getField(name).getInt(desireClass);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return id;
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {

        // 9999 is the first request from doInit, and 10000 is the retry from the rationale dialog.
        if(requestCode == REQUEST_RECORD_PERMISSION_STORAGE || requestCode == 10000) {
            // Only the first result is checked, which is READ_EXTERNAL_STORAGE in both requests.
            // An empty result array, as from a cancelled request, leads to no action.
            if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.e("Unity", "onRequestPermissionsResult Fail" );
                if (requestCode == REQUEST_RECORD_PERMISSION_STORAGE)
                {
                    // The rationale dialog appears only when both permissions report that a
                    // rationale should be shown. Otherwise the denial is only logged.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        Log.d("Unity", "ActivityCompat shouldShowRequestPermissionRationale true");

                        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                        dlg.setTitle(getResourseIdByName(getPackageName(), "string", "permission_dlg_1"));
                        dlg.setMessage(getResourseIdByName(getPackageName(), "string", "permission_dlg_2"));
                        dlg.setPositiveButton(getResourseIdByName(getPackageName(), "string", "permission_dlg_4"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The retry uses code 10000, so a second denial reaches the
                                // settings dialog below rather than this one again.
                                ActivityCompat.requestPermissions(QuickUnityPlayerproxyActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        10000);
                            }
                        });

                        dlg.show();
                    }
                    else
                    {
                        Log.e("Unity", "ActivityCompat shouldShowRequestPermissionRationale false" );
                    }
                }


                if (requestCode == 10000)
                {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setTitle(getResourseIdByName(getPackageName(), "string", "permission_dlg_1"));
                    dlg.setMessage(getResourseIdByName(getPackageName(), "string", "permission_dlg_3"));
                    dlg.setPositiveButton( getResourseIdByName(getPackageName(), "string", "permission_dlg_5"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package:<name>" URI opens this app's own details page, where
                            // permissions can be granted by hand.
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(intent,REQUEST_RECORD_PERMISSION_SETTING);
                        }
                    });

                    dlg.setNegativeButton(getResourseIdByName(getPackageName(), "string", "permission_dlg_6"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining only shows a short toast. No further request is made.
                            Toast.makeText(QuickUnityPlayerproxyActivity.this, getResourseIdByName(getPackageName(), "string", "permission_dlg_7"), Toast.LENGTH_SHORT).show();
                        }
                    });

                    dlg.show();
                }
            }
        }
    }


    public void exitGame(){
        finish();
        // Finishing alone would leave the process alive, so System.exit(0) terminates it right
        // after.
        System.exit(0);
    }

}
