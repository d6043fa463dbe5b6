/*
 * Covers the router form shown under the tag router_add, opened from the add row, from a found
 * router's action or from a saved router's action. It checks what the form writes to RouterInfo
 * and how the list shows the result. Helpers look up views in the currently shown form on every
 * call, so they follow the form as it is replaced. Routers that cannot be registered get popups
 * that may hand the address to a browser. Saved routers are listed newest first, and a drag
 * reorders them and writes that order back to the database.
 */
package com.torrorex.iuxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorex.iuxlauncher.iux_launcher_util.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.Phone;
import stubs.StandIns;

/** Adding a router by hand, registering a found one, editing, deleting and reordering saved ones. */
public class SavedRoutersTest extends AppTest {

    /**
     * Throws NullPointerException when the form is not showing, because shown returns null then.
     */
    private View form() {
        return shown("router_add").getView();
    }

    private EditText field(int id) {
        return form().findViewById(id);
    }

    private void type(int id, String text) {
        field(id).setText(text);
    }

    /**
     * True only when the indicator's drawable was created from ic_indicator_ok.
     */
    private boolean indicatorOk(int id) {
        return shadowOf(((ImageView) form().findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.ic_indicator_ok;
    }

    /**
     * Idles after the click so the handlers it posts run before the next check.
     */
    private void press(int id) {
        form().findViewById(id).performClick();
        Phone.idle(0);
    }

    @Test
    public void addByHandSavesAndListsTheRouter() throws Exception {
        start(null);
        // The form opens through a fragment transaction, so the idle lets it come up before its
        // fields are read.
        row(rowOf("[직접 추가]")).performClick();
        Phone.idle(500);
        type(R.id.editText_addrouter_desc, "Office");
        type(R.id.editText_addrouter_ip, "127.0.0.2");
        type(R.id.editText_addrouter_id, "admin");
        type(R.id.editText_addrouter_pw, "admin0002");
        // With HTTP chosen by default the port box holds 80 before anything is typed.
        assertEquals("80", field(R.id.editText_addrouter_port).getText().toString());
        assertTrue(form().findViewById(R.id.Button_AddRouter).isEnabled());
        press(R.id.Button_AddRouter);
        Phone.idle(500);
        assertEquals(main.getString(R.string.TOAST_SAVED), ShadowToast.getTextOfLatestToast());
        assertNotNull(shown("router_search"));
        // The new router is listed first with the saved-router state.
        assertEquals("Office | 127.0.0.2 | 관리", rows().get(0));
    }

    @Test
    public void emptyOrMalformedFieldsKeepAddDisabled() throws Exception {
        start(null);
        row(rowOf("[직접 추가]")).performClick();
        Phone.idle(500);
        View add = form().findViewById(R.id.Button_AddRouter);
        // An empty description leaves its indicator not ok, and the add button disabled.
        assertFalse(indicatorOk(R.id.ImageView_Indicator_Desc));
        assertFalse(add.isEnabled());
        type(R.id.editText_addrouter_desc, "Office");
        // A host name passes the address check as well as a dotted address, while text with a
        // space fails it.
        type(R.id.editText_addrouter_ip, "router.home");
        assertTrue(indicatorOk(R.id.ImageView_Indicator_IP));
        assertTrue(add.isEnabled());
        type(R.id.editText_addrouter_ip, "no address");
        assertFalse(indicatorOk(R.id.ImageView_Indicator_IP));
        assertFalse(add.isEnabled());
        type(R.id.editText_addrouter_ip, "127.0.0.2");
        ((CheckBox) form().findViewById(R.id.checkBox_port)).setChecked(false);
        // 65536 is one past the largest TCP port, 65535, so the port indicator fails and add turns
        // off again.
        type(R.id.editText_addrouter_port, "65536");
        assertFalse(indicatorOk(R.id.ImageView_Indicator_Port));
        assertFalse(add.isEnabled());
    }

    @Test
    public void portBoxFollowsTheProtocolAndPasswordCanBeShown() throws Exception {
        start(null);
        row(rowOf("[직접 추가]")).performClick();
        Phone.idle(500);
        EditText port = field(R.id.editText_addrouter_port);
        // The port box stays disabled until the port checkbox is pressed.
        assertFalse(port.isEnabled());
        press(R.id.radioHttps);
        assertEquals("443", port.getText().toString());
        press(R.id.checkBox_port);
        assertTrue(port.isEnabled());
        type(R.id.editText_addrouter_port, "8443");
        // Unticking the checkbox drops a custom port such as 8443 back to the protocol's default.
        press(R.id.checkBox_port);
        assertEquals("443", port.getText().toString());
        press(R.id.radioHttp);
        assertEquals("80", port.getText().toString());
        EditText pw = field(R.id.editText_addrouter_pw);
        // The password checkbox swaps the field between shown text and masked text on each press.
        press(R.id.checkBox_password);
        assertTrue(pw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        press(R.id.checkBox_password);
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void supportedRouterOpensTheFormFilledFromIt() throws Exception {
        start("127.0.0.2");
        // A found router's action opens the form filled from it: the model as description, the
        // address and an empty account.
        tap(rowOf("ipTIME A3004T"), true);
        Phone.idle(500);
        assertEquals("ipTIME A3004T", field(R.id.editText_addrouter_desc).getText().toString());
        assertEquals("127.0.0.2", field(R.id.editText_addrouter_ip).getText().toString());
        assertEquals("", field(R.id.editText_addrouter_id).getText().toString());
        type(R.id.editText_addrouter_id, "admin");
        type(R.id.editText_addrouter_pw, "admin0002");
        press(R.id.Button_AddRouter);
        Phone.idle(500);
        assertEquals("ipTIME A3004T | 127.0.0.2 | 관리", rows().get(0));
    }

    /**
     * Returns right after the tap, so each caller waits for its own popup.
     */
    private void registerOldFirmware() throws Exception {
        start("127.0.0.2");
        tap(rowOf("ipTIME N604PLUS"), true);
    }

    @Test
    public void latestFirmwareOffersTheWebManagerInTheBrowser() throws Exception {
        // With this version the router gets the not-yet popup, and its OK sends a VIEW intent for
        // the router's HTTP address on port 80.
        StandIns.router("127.0.0.3").set("version", "9.98");
        registerOldFirmware();
        waitForPopup(R.string.ALERT_SUPPORT_MOBILE_MANAGER_NOT_YET1);
        click(popup(), R.id.button_Popup_OK);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.3:80", browser.getDataString());
    }

    @Test
    public void routerThatMustRestartOrHasNoVendorVersionSaysSo() throws Exception {
        // The same router is tried twice: one alias value gives the reboot popup, which is
        // dismissed with Cancel before the alias changes and the tap repeats.
        StandIns.router("127.0.0.3").set("alias", "3");
        registerOldFirmware();
        waitForPopup(R.string.ALERT_ERROR_NEED_REBOOT1);
        click(popup(), R.id.button_Popup_Cancel);
        StandIns.router("127.0.0.3").set("alias", "n604unknown");
        tap(rowOf("ipTIME N604PLUS"), true);
        waitForPopup(R.string.ALERT_ERROR_LASTFRIM_NOT_FOUND1);
    }

    @Test
    public void notSupportedRouterOffersTheBrowser() throws Exception {
        start("127.0.0.2");
        tap(rowOf("ipTIME N104"), true);
        // Checked with no wait, since tap has already idled the looper once the row's click has
        // run.
        assertEquals(main.getString(R.string.ALERT_TEXT_NO_SUPPORT_IUX1), popupMessage());
        click(popup(), R.id.button_Popup_OK);
        assertEquals("http://127.0.0.5:80", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void editModifiesTheSavedRouter() throws Exception {
        // Saved in this order, so Office is newer and is listed above Home.
        save("Home", "127.0.0.2", "ipTIME A3004T", "admin", "admin0002");
        save("Office", "127.0.0.3", "ipTIME N604PLUS", "", "");
        start(null);
        tap(rowOf("Office"), true);
        Phone.idle(500);
        // A saved router's action opens the form in modify mode, shown by the button's text.
        assertEquals(main.getString(R.string.ADDROUTER_BUTTON_MODIFY), ((android.widget.Button) form().findViewById(R.id.Button_AddRouter)).getText().toString());
        type(R.id.editText_addrouter_desc, "Upstairs");
        type(R.id.editText_addrouter_id, "root");
        type(R.id.editText_addrouter_pw, "secret");
        press(R.id.Button_AddRouter);
        Phone.idle(500);
        assertEquals(main.getString(R.string.TOAST_MODIFY), ShadowToast.getTextOfLatestToast());
        // The edited router keeps its place at the top, under its new description.
        assertEquals(Arrays.asList("Upstairs | 127.0.0.3 | 관리", "Home | 127.0.0.2 | 관리"), rows().subList(0, 2));
        // Looking the row up by the new description confirms the account and password were written
        // too.
        Cursor row = new DBHelper(main).getReadableDatabase().rawQuery("select id, pw from RouterInfo where desc = 'Upstairs'", null);
        row.moveToFirst();
        assertEquals("root secret", row.getString(0) + " " + row.getString(1));
    }

    @Test
    public void deleteAsksThenDeletes() throws Exception {
        save("Home", "127.0.0.2", "ipTIME A3004T", "admin", "admin0002");
        save("Office", "127.0.0.3", "ipTIME N604PLUS", "", "");
        start(null);
        tap(rowOf("Office"), true);
        Phone.idle(500);
        press(R.id.Button_DelRouter);
        // Delete first asks for confirmation, and only OK removes the row, leaving one of the two.
        assertEquals(main.getString(R.string.ALERT_TEXT_DELROUTER_CONFIRM1), popupMessage());
        click(popup(), R.id.button_Popup_OK);
        Phone.idle(500);
        assertEquals(main.getString(R.string.TOAST_DELETED), ShadowToast.getTextOfLatestToast());
        assertEquals("Home | 127.0.0.2 | 관리", rows().get(0));
        assertEquals(1, new DBHelper(main).getReadableDatabase().rawQuery("select * from RouterInfo", null).getCount());
    }

    @Test
    public void draggedOrderIsWrittenAndKeptAfterARestart() throws Exception {
        save("A", "127.0.0.2", "ipTIME A3004T", "", "");
        save("B", "127.0.0.3", "ipTIME N604PLUS", "", "");
        save("C", "127.0.0.4", "ipTIME N704V3", "", "");
        start(null);
        // Saved A, B, C are listed C, B, A, newest first.
        assertEquals(Arrays.asList("C", "B", "A"), Arrays.asList(rows().get(0).substring(0, 1), rows().get(1).substring(0, 1), rows().get(2).substring(0, 1)));
        RecyclerView list = list();
        // The fragment's ItemTouchHelper and its callback are read by reflection, so the drag can
        // be driven without touch events.
        ItemTouchHelper helper = ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentByTag("router_search"), "mItemTouchHelper");
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(0);
        // Nonzero movement flags mean the row can be dragged.
        assertTrue(callback.getMovementFlags(list, dragged) != 0);
        // Selecting, moving position 0 onto position 2 and releasing makes the order C, B, A
        // become B, A, C.
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        assertTrue(callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(2)));
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        Phone.idle(0);
        DBHelper db = new DBHelper(main);
        // The order is written asynchronously. Since rows are listed by _id descending, the new
        // first row B must end up with the highest _id.
        waitFor(() -> {
            Cursor c = db.getReadableDatabase().rawQuery("select desc from RouterInfo order by _id desc limit 1", null);
            c.moveToFirst();
            return c.getString(0).equals("B");
        });
        // Finishing and starting again makes the list reload from the database, so the order it
        // shows comes from what was written.
        main.finish();
        start(null);
        assertEquals("B | 127.0.0.3 | 관리", rows().get(0));
        assertEquals("A | 127.0.0.2 | 관리", rows().get(1));
        assertEquals("C | 127.0.0.4 | 관리", rows().get(2));
    }
}
