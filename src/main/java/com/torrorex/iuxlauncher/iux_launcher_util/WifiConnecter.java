/*
 * Builds a Wi-Fi bottom sheet, passes it the network data, and shows it through the activity's
 * fragment manager.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

public class WifiConnecter {

    public static void show_wifi_move(BaseActivity base, String Ssid, String Pass, int authType) {

        WiFiBottomSheet MyBottomSheetDialog = new WiFiBottomSheet();
        MyBottomSheetDialog.setData(base, Ssid,Pass, authType);
        MyBottomSheetDialog.show(base.getSupportFragmentManager(), "action_sheet");
    }
}
