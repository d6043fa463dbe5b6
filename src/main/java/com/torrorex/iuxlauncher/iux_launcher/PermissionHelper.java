/*
 * Thin static wrappers: one returns the Android permission state of a permission for the intro
 * screen, and the other registers a broadcast receiver on a base activity with the given
 * registration flags.
 */
package com.torrorex.iuxlauncher.iux_launcher;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.torrorex.iuxlauncher.iux_launcher_util.BaseActivity;

public final class PermissionHelper {
    public static int checkPermission(IntroActivity ctx, String permission) {
        return ctx.checkSelfPermission(permission);
    }

    public static Intent registerReceiver(BaseActivity context, BroadcastReceiver receiver,
                                          IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }
}
