package com.torrorex.iuxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.torrorex.iuxlauncher.iux_launcher_util.Global;
import com.torrorex.iuxlauncher.iux_launcher_util.Constants;

import org.junit.Test;

import stubs.Phone;
import stubs.StandIns;

/** Firmware upgrade of a found router whose firmware is older than the vendor's. */
public class UpgradeTest extends AppTest {

    /**
     * Steps shared by the upgrade tests; the final 500 ms idle gives the upgrade screen time to
     * open after OK.
     */
    private void upgrade(long freeSpace) throws Exception {
        Phone.storage(freeSpace);
        start("127.0.0.2");
        tap(rowOf("ipTIME N604PLUS"), true);
        waitForPopup(R.string.ALERT_NEED_TO_FRIM_UPGRADE1);
        click(popup(), R.id.button_Popup_OK);
        Phone.idle(500);
    }

    @Test
    public void firmwareIsPutOnTheRouterWhichRestartsWithTheNewVersion() throws Exception {
        upgrade(100_000_000);
        View screen = shown("router_upgrade").getView();
        assertEquals("현재 버전: 9.50", text(screen, R.id.textView_Upgrade_Current));
        assertEquals("최신 버전: 9.98", text(screen, R.id.textView_Upgrade_Last));
        waitForPopup(R.string.ALERT_UPGRADE_COMPLETED1);
        assertEquals("100%", Global.LoadingMsg.getText().toString());
        assertEquals("9.98", StandIns.router("127.0.0.3").get("version"));
        assertEquals(9.98, Global.selectrouterinfo.CurrentVersion, 0);
        click(popup(), R.id.button_Popup_Cancel);
        Phone.idle(500);
        assertNotNull(shown("router_search"));
    }

    @Test
    public void downloadFailing() throws Exception {
        Phone.storage(100_000_000);
        start("127.0.0.2");
        tap(rowOf("ipTIME N604PLUS"), true);
        waitForPopup(R.string.ALERT_NEED_TO_FRIM_UPGRADE1);
        // The vendor is stopped after the popup appears and before OK, so only the download that
        // OK starts finds it gone.
        StandIns.stopVendor();
        click(popup(), R.id.button_Popup_OK);
        waitForPopup(R.string.POPUP_ERROR_DOWNLOAD_FAILED1);
    }

    @Test
    public void routerRefusingTheFile() throws Exception {
        // With a new account on the router, the upload is refused and the router keeps version
        // 9.50.
        StandIns.router("127.0.0.3").set("id", "admin");
        StandIns.router("127.0.0.3").set("pw", "admin0003");
        upgrade(100_000_000);
        waitForPopup(R.string.POPUP_ERROR_UPLOAD_FAILED1);
        assertEquals("9.50", StandIns.router("127.0.0.3").get("version"));
    }

    @Test
    public void tooLittleSpace() throws Exception {
        // This is 4096 bytes under the minimum; Phone.storage rounds down to whole blocks, so the
        // free space stays below the limit.
        upgrade(Constants.VALUE_MIN_FREE_SPACE - 4096);
        assertEquals(main.getString(R.string.ALERT_ERROR_NOT_ENOUGH_SPACE1), popupMessage());
    }
}
