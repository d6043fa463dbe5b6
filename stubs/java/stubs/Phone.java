package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone under Robolectric: the state the app reads from its host (location permission,
 * Wi-Fi, free space, orientation), the launcher that starts the app, and the passing of time on the main looper.
 */
public final class Phone {
    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Wi-Fi up on a network whose DHCP gateway is the given IPv4 address. Without this call Wi-Fi is off. */
    public static void wifi(String gateway) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("stand-in network");
        shadowOf(info).setBSSID("00:26:66:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        String[] bytes = gateway.split("\\.");
        for (int i = 3; i >= 0; i--)
            dhcp.gateway = dhcp.gateway << 8 | Integer.parseInt(bytes[i]);
        dhcp.netmask = 0x00ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** Free space in the app's own storage. */
    public static void storage(long availableBytes) {
        int blocks = (int) (availableBytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(app().getFilesDir(), blocks * 2, blocks, blocks);
    }

    /** Starts the manifest's launcher activity as Android would. */
    public static Activity launch() throws ClassNotFoundException {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Starts the activity that the given one started last. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        return start(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        shown = Robolectric.buildActivity(type, intent).setup();
        return shown.get();
    }

    private static ActivityController<? extends Activity> shown;

    /** Turns the phone ("land" or "port") with the activity started last on the screen. */
    public static void turn(String orientation) {
        RuntimeEnvironment.setQualifiers("+" + orientation);
        shown.configurationChange();
    }

    /** The launcher's start: the splash, then after 2 s the activity it opens. */
    public static Activity start() throws ClassNotFoundException {
        Activity intro = launch();
        idle(2000);
        return next(intro);
    }

    /** Lets the main looper's time pass. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets real and looper time pass (the looper five times faster) until done, or fails after the timeout. */
    public static void waitUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        for (long waited = 0; !done.getAsBoolean(); waited += 20) {
            if (waited > timeoutMillis)
                throw new AssertionError("timed out");
            Thread.sleep(20);
            idle(100);
        }
    }
}
