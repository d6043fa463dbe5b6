package com.torrorex.iuxlauncher;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorex.iuxlauncher.iux_launcher_util.DBHelper;
import com.torrorex.iuxlauncher.iux_launcher_util.Global;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.Launcher;
import stubs.Phone;
import stubs.StandIns;

/** Starts the app from its launcher beside the stand-ins, and reads and drives its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected FragmentActivity main;

    @Before
    public void standIns() throws Exception {
        Global.bIuxPkg = false; // as in a new process of the app
        StandIns.start();
        Phone.grantLocation();
    }

    /** Starts the app; with a gateway, Wi-Fi is up. Waits for the router search to end. */
    protected FragmentActivity start(String gateway) throws Exception {
        if (gateway != null)
            Phone.wifi(gateway);
        main = (FragmentActivity) Phone.start();
        waitFor(() -> Launcher.searchEnded(main));
        return main;
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        Phone.waitUntil(done, 30000);
    }

    protected List<String> rows() {
        return Launcher.rows(main);
    }

    protected RecyclerView list() {
        Launcher.rows(main);
        return main.getSupportFragmentManager().findFragmentByTag("router_search").getView().findViewById(R.id.listView_router);
    }

    protected View row(int position) {
        return list().getChildAt(position);
    }

    /** The position of the row whose text starts so. */
    protected int rowOf(String start) {
        List<String> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(start))
                return i;
        }
        throw new AssertionError(start + " not in " + rows);
    }

    /** Taps a row's action (register or edit), or its body (open). */
    protected void tap(int position, boolean action) {
        row(position).findViewById(action ? R.id.LinearAddRouter : R.id.LinearListitemBody).performClick();
        Phone.idle(0);
    }

    protected Fragment shown(String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    protected static Dialog popup() {
        return ShadowDialog.getLatestDialog();
    }

    /** The first message line of the latest MgrPopup, while it shows. */
    protected static String popupMessage() {
        Dialog dialog = popup();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.textView_Popup_msg1)).getText().toString();
    }

    protected void waitForPopup(int message) throws InterruptedException {
        waitFor(() -> main.getString(message).equals(popupMessage()));
    }

    protected static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        Phone.idle(0);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void save(String desc, String ip, String model, String id, String pw) {
        save(desc, ip, 80, model, id, pw);
    }

    /** A saved router, as the add form writes it (an https:// address for a router reached over TLS). */
    protected static void save(String desc, String ip, int port, String model, String id, String pw) {
        ContentValues values = new ContentValues();
        values.put("serial", String.valueOf(System.nanoTime()));
        values.put("ip", ip);
        values.put("model", model);
        values.put("port", port);
        values.put("supportiux", 1);
        values.put("desc", desc);
        values.put("id", id);
        values.put("pw", pw);
        DBHelper db = new DBHelper(Phone.app());
        db.getWritableDatabase().insert(DBHelper.TABLE_ROUTER, null, values);
        db.close();
    }
}
