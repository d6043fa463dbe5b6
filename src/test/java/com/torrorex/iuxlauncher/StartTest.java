/*
 * Drives starting and leaving the app under Robolectric through the Phone helpers and the AppTest
 * base class. The checks cover the splash activity handing over to the main activity, the dialog
 * shown when location permission is denied and what each of its buttons does, and the double back
 * press that ends the process. For the three denial tests, deny() refuses both location
 * permissions before launch. It then feeds a denied result back into the launched activity and
 * keeps that activity in the intro field for the later assertions.
 */
package com.torrorex.iuxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import com.torrorex.iuxlauncher.iux_launcher.IntroActivity;
import com.torrorex.iuxlauncher.iux_launcher.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;

/** Starting the app and leaving it. */
public class StartTest extends AppTest {

    @Test
    public void grantedPermissionOpensTheRouterListAfterTwoSeconds() throws Exception {
        Activity intro = Phone.launch();
        Phone.idle(1900);
        // At 1900 ms, 100 ms short of two seconds, the splash must not yet have started another
        // activity.
        assertEquals(null, shadowOf(intro).peekNextStartedActivity());
        start(null);
        assertTrue(main instanceof MainActivity);
        assertNotNull(shown("router_search"));
        // Once it has handed over, the splash finishes itself.
        assertTrue(intro.isFinishing());
    }

    /**
     * Set by deny() and read by the denial tests after they click a dialog button.
     */
    private Activity intro;

    private AlertDialog deny() throws Exception {
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        intro = Phone.launch();
        // Replies with exactly the permissions the activity requested, each marked denied in the
        // two-entry result array below.
        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        // Robolectric does not answer permission requests by itself, so the test calls the
        // activity's result handler directly, with IntroActivity's request code.
        intro.onRequestPermissionsResult(IntroActivity.ANDROID_API_23_PERMISSION_RESPONSE, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(intro.getString(R.string.permission_need_msg), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void deniedPermissionDialogEndClosesTheApp() throws Exception {
        AlertDialog dialog = deny();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the posted work so that the click's effect reaches the activity before the check.
        Phone.idle(0);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void deniedPermissionDialogSetOpensTheAppSettings() throws Exception {
        AlertDialog dialog = deny();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(intro).getNextStartedActivity().getAction());
    }

    @Test
    public void deniedPermissionDialogSetAsksAgainWhenAndroidAllows() throws Exception {
        // Android now says a rationale may be shown, so the positive button is expected to request
        // the permissions again rather than leave the app.
        shadowOf(Phone.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        AlertDialog dialog = deny();
        Object first = shadowOf(intro).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(0);
        // A different request object shows that a second request was made after the first one.
        assertNotSame(first, shadowOf(intro).getLastRequestedPermission());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        start(null);
        main.onBackPressed();
        assertEquals(main.getString(R.string.BYE_PRESS_TWO_TOUCH_BACK_KEY), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The second press also kills the app's own process, which ShadowProcess only records, so
        // the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backAfterTheTwoSecondsOnlyWarnsAgain() throws Exception {
        start(null);
        main.onBackPressed();
        // 2100 ms lets the two-second window pass, so the next press counts as a first press
        // again.
        Phone.idle(2100);
        // Clearing the toasts ensures the asserted toast comes from the second press, not the
        // first.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(main.getString(R.string.BYE_PRESS_TWO_TOUCH_BACK_KEY), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
