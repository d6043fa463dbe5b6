/*
 * Shows the intro layout, checks the runtime permissions this Android level needs, then opens
 * MainActivity after a two-second delay. Every onStart, and every return through onActivityResult,
 * runs check_permission on API 23 and later. If all listed permissions are held, it calls Next;
 * otherwise it requests them, and onRequestPermissionsResult either calls Next or shows a blocking
 * dialog. That dialog either repeats the check, sends the user to the app's system settings page,
 * or closes the activity. Below API 23 no check is made and Next runs directly.
 */
package com.torrorex.iuxlauncher.iux_launcher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.core.app.ActivityCompat;

import com.torrorex.iuxlauncher.R;

public class IntroActivity extends Activity {
    /**
     * Request code shared by both permission requests; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    public static final int ANDROID_API_23_PERMISSION_RESPONSE = 0x03;
    public static final int SETTING_ACTIVITY_RESULT = 0x81;
    private boolean apiLevel33 = false;
    /**
     * Posted by Next; starts MainActivity and finishes this activity, so Back from the main screen
     * does not come back to the intro.
     */
    private Runnable GotoMain = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(IntroActivity.this, MainActivity.class));
            IntroActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // activity recreate 방지
            finish();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_intro);
            apiLevel33 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        }
    }

    /**
     * Delays the move to the main screen by 2000 ms with a Handler on the current thread; GotoMain
     * runs once the delay has passed.
     */
    private void Next() {
        Handler hd = new Handler();
        hd.postDelayed(GotoMain, 2000);
    }

    private void check_permission() {
        // From API 30 (R) only the two location permissions are checked; storage is checked only
        // on API 23 to 29. If either permission is missing, all of that level's permissions are
        // requested at once, and Next waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, ANDROID_API_23_PERMISSION_RESPONSE);
            } else {
                Next();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// M API 23 사용자 권한 체크
            if (PermissionHelper.checkPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.checkPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, ANDROID_API_23_PERMISSION_RESPONSE);
            } else {
                Next();
            }

        } else {
            Next();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array is skipped entirely, so neither Next nor a dialog runs.
        // Otherwise the first denied entry shows a non-cancelable dialog and returns, so at most
        // one dialog appears per result; Next runs only when every entry is granted. Example:
        // results [GRANTED, DENIED] show the dialog for permissions[1].
        if (requestCode == ANDROID_API_23_PERMISSION_RESPONSE && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // shouldShowRequestPermissionRationale returns true while the system can still
                    // show the request prompt; that case repeats check_permission, and false sends
                    // the user to the app's details screen in system settings instead.
                    boolean bDoNotAskMeAgain = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setTitle(getResources().getString(R.string.permission_notification))
                            .setMessage(getResources().getString(R.string.permission_need_msg))
                            .setPositiveButton(getResources().getString(R.string.permission_set), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (bDoNotAskMeAgain) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// M API 23 사용자 권한 체크
                                            check_permission();
                                        } else {
                                            Next();
                                        }
                                    } else {
                                        // When the user comes back from settings, onStart runs
                                        // again and checks the permissions once more.
                                        Intent mIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(mIntent);
                                    }

                                }
                            }).setNegativeButton(getResources().getString(R.string.permission_end), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declining ends the intro without opening MainActivity.
                                    finish();
                                }
                            }).setCancelable(false);


                    mBuilder.show();

                    return;
                }
            }
            Next();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from the settings screen, so a permission
        // granted there is picked up here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// M API 23 사용자 권한 체크
            check_permission();
        } else {
            Next();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity result, whatever its codes, repeats the same level-dependent
        // permission check as onStart.
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// M API 23 사용자 권한 체크
            check_permission();
        } else {
            Next();
        }
    }
}
