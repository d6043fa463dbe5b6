/*
 * Checks the router search screen, which the app drives by itself at start. The vendor's two model
 * lists are stored in default SharedPreferences and in Global, or kept as they were when the
 * vendor gives no answer. Routers are found by UPnP or through the Wi-Fi gateway, and searches can
 * be stopped and restarted. A router named by the setup-wizard provider is imported. Rows are
 * compared as the text Launcher.rows builds: "model | address | state" for each router, then
 * bracketed action rows.
 */
package com.torrorex.iuxlauncher;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.torrorex.iuxlauncher.iux_launcher_util.DBHelper;
import com.torrorex.iuxlauncher.iux_launcher_util.Global;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubs.Launcher;
import stubs.Phone;
import stubs.StandIns;
import stubs.WizardProvider;

/** Model lists, router search and the setup-wizard import. */
public class RouterSearchTest extends AppTest {
    /**
     * Each router address yields one state label, and a saved or imported router shows 관리 instead.
     */
    static final String A3004T = "ipTIME A3004T | 127.0.0.2 | 등록";
    static final String N604PLUS = "ipTIME N604PLUS | 127.0.0.3 | 펌웨어 낮음";
    static final String N704V3 = "ipTIME N704V3 | 127.0.0.4 | 등록";
    static final String N104 = "ipTIME N104 | 127.0.0.5 | 지원안함";
    /**
     * Action rows, which sit after any router rows.
     */
    static final String SEARCH = "[다시 찾기]", ADD = "[직접 추가]", STOP = "[찾기 중지]";
    static final String NOTHING = "[공유기를 찾지 못했습니다.]", NO_WIFI = "[Wi-Fi에 연결되어 있지 않습니다.]";

    private static void upnpOff() {
        for (String address : new String[]{"127.0.0.2", "127.0.0.3"})
            StandIns.router(address).set("upnp", "off");
    }

    @Test
    public void modelListsFromTheVendorAreKeptAndUsed() throws Exception {
        start(null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The lists arrive asynchronously, so both keys must exist before the main looper is
        // drained and Global is read.
        waitFor(() -> prefs.contains("iUXCheckListKey_noiux") && prefs.contains("iUXCheckListKey_pkg"));
        Phone.idle(0);
        // Each list is kept as a JSON array string in the order the vendor sent it.
        assertEquals("[\"n104\",\"n604e\",\"n104a\",\"g104\",\"x305\"]", prefs.getString("iUXCheckListKey_noiux", null));
        assertEquals("[\"n704v3\",\"a3004ns\",\"n904ns\"]", prefs.getString("iUXCheckListKey_pkg", null));
        assertEquals(Arrays.asList("n104", "n604e", "n104a", "g104", "x305"), Global.arrNoiUXList);
        assertEquals(Arrays.asList("n704v3", "a3004ns", "n904ns"), Global.arrPkgInstallList);
    }

    @Test
    public void vendorNotAnsweringKeepsTheListsThatWere() throws Exception {
        // Copies are taken before start, so the check compares against the lists held before the
        // vendor was stopped.
        List<String> noiux = new ArrayList<>(Global.arrNoiUXList), pkg = new ArrayList<>(Global.arrPkgInstallList);
        StandIns.stopVendor();
        // Reset first so the wait below cannot pass on an error code left by an earlier test.
        Global.LastError = 0;
        start(null);
        waitFor(() -> Global.LastError == 21);
        // Gives any late write a chance to land before the check that nothing was stored.
        Thread.sleep(300);
        Phone.idle(0);
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(main).contains("iUXCheckListKey_noiux"));
        assertEquals(noiux, Global.arrNoiUXList);
        assertEquals(pkg, Global.arrPkgInstallList);
    }

    @Test
    public void upnpFindsRoutersAndOneOfThemSearchesTheRest() throws Exception {
        start("127.0.0.2");
        List<String> rows = rows();
        // The first four rows are compared as a set, since answers arrive in no fixed order, and
        // the two action rows follow.
        assertEquals(new HashSet<>(Arrays.asList(A3004T, N604PLUS, N704V3, N104)), new HashSet<>(rows.subList(0, 4)));
        assertEquals(Arrays.asList(SEARCH, ADD), rows.subList(4, rows.size()));
        assertEquals(main.getString(R.string.SEARCH_TEXT_SEARCHROUTER_COMPLETED), Launcher.title(main));
    }

    @Test
    public void withoutUpnpAnswersTheGatewaySearches() throws Exception {
        upnpOff();
        start("127.0.0.2");
        assertEquals(Arrays.asList(N604PLUS, N704V3, N104, SEARCH, ADD), rows());
    }

    @Test
    public void gatewayNotAnsweringEndsWithNothingFound() throws Exception {
        upnpOff();
        start("127.0.0.9");
        assertEquals(Arrays.asList(NOTHING, SEARCH, ADD), rows());
    }

    @Test
    public void stopSearchEndsIt() throws Exception {
        // Started by hand, without waiting for the search to end, so the search is still running
        // and only the stop row shows.
        Phone.wifi("127.0.0.2");
        main = (FragmentActivity) Phone.start();
        Phone.idle(100);
        assertEquals(Arrays.asList(STOP), rows());
        // Tapping the stop row ends the search at once: the list becomes the nothing-found rows
        // and the title reads completed.
        row(0).performClick();
        assertEquals(Arrays.asList(NOTHING, SEARCH, ADD), rows());
        assertEquals(main.getString(R.string.SEARCH_TEXT_SEARCHROUTER_COMPLETED), Launcher.title(main));
    }

    @Test
    public void searchAgainSearches() throws Exception {
        upnpOff();
        start("127.0.0.9");
        // The gateway changes after the first search. Row 1 is then the search-again row, since
        // the rows are NOTHING, SEARCH, ADD.
        Phone.wifi("127.0.0.2");
        row(1).performClick();
        // The title switches to searching as soon as the row is tapped, before the search ends.
        assertEquals(main.getString(R.string.SEARCH_TEXT_SEARCHROUTER_ING), Launcher.title(main));
        waitFor(() -> Launcher.searchEnded(main));
        assertEquals(Arrays.asList(N604PLUS, N704V3, N104, SEARCH, ADD), rows());
    }

    @Test
    public void withoutWifiNoSearch() throws Exception {
        start(null);
        assertEquals(Arrays.asList(NO_WIFI, SEARCH, ADD), rows());
    }

    @Test
    public void routerOfTheSetupWizardIsSaved() throws Exception {
        // Registered before start, so the first search already sees the wizard's router.
        WizardProvider.register();
        start(null);
        // An imported router is listed first with the wizard suffix on its model and the
        // saved-router state.
        assertEquals("ipTIME A3004T(설치도우미) | 127.0.0.2 | 관리", rows().get(0));
        Cursor row = new DBHelper(main).getReadableDatabase().rawQuery("select ip, port, id, pw from RouterInfo", null);
        row.moveToFirst();
        // The four columns are joined into one string so a single assertion checks them, including
        // the default port 80.
        assertEquals("127.0.0.2 80 admin admin0002", row.getString(0) + " " + row.getInt(1) + " " + row.getString(2) + " " + row.getString(3));
    }
}
