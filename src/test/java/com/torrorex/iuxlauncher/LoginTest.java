package com.torrorex.iuxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.torrorex.iuxlauncher.iux_launcher_util.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Map;

import stubs.Phone;
import stubs.RouterStandIn;
import stubs.StandIns;

/** Package login to a router that takes the management package, for each auth kind. */
public class LoginTest extends AppTest {
    /**
     * Built anew before each test, so router.set changes never carry into the next test.
     */
    private RouterStandIn router;
    /**
     * Read only when login saves the router, so a test may change address and port first, as the
     * HTTPS test does.
     */
    private String address = "127.0.0.4";
    private int port = 80;

    @Before
    public void packageRouter() {
        router = StandIns.router("127.0.0.4");
    }

    /** Opens the saved package router, signs in on the login screen with the password given. */
    private void login(String auth, String password) throws Exception {
        // The auth kind is set before the app starts, so it is already in place when the app first
        // reaches the router.
        router.set("auth", auth);
        save("N704", address, port, "ipTIME N704V3", "admin", "admin0004");
        // With no gateway there is no Wi-Fi and no search, so the saved router is row 0 and
        // tapping its body opens it.
        start(null);
        tap(0, false);
        waitFor(() -> shown("router_login") != null);
        View screen = shown("router_login").getView();
        // The captcha field is filled only when its layout shows, after both the router's code and
        // Global.m_Bitmap exist, so the image has been fetched first.
        if (screen.findViewById(R.id.layout_captcha).getVisibility() == View.VISIBLE) {
            waitFor(() -> router.captchaCode() != null && Global.m_Bitmap != null);
            ((EditText) screen.findViewById(R.id.editText_login_captcha)).setText(router.captchaCode());
        }
        ((EditText) screen.findViewById(R.id.editText_login_pw)).setText(password);
        // No idle follows the click; each caller waits for the screen or popup it expects.
        screen.findViewById(R.id.Button_Login).performClick();
    }

    /**
     * Waits for the web view screen and checks its URL and the installed package, then returns the
     * extra headers so each test can check its own credential.
     */
    private Map<String, String> adminPage(String url) throws Exception {
        waitFor(() -> shown("goto_webview") != null);
        WebView web = shown("goto_webview").getView().findViewById(R.id.webView);
        assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("1", router.get("package_installed"));
        return Shadows.shadowOf(web).getLastAdditionalHttpHeaders();
    }

    @Test
    public void basicAuthRouterGetsThePackageAndItsAdminPageTheAccount() throws Exception {
        login("1", "admin0004");
        assertNull(Global.selectrouterinfo.SessionID);
        // Auth "1" leaves no session and sends a fixed Basic header instead.
        assertEquals("Basic YWRtaW46YWRtaW4wMDA0", adminPage("http://127.0.0.4:80/m_login.cgi").get("AUTHORIZATION"));
    }

    @Test
    public void sessionRouterGetsThePackageAndItsAdminPageTheSession() throws Exception {
        login("2", "admin0004");
        String cookie = adminPage("http://127.0.0.4:80/m_handler.cgi?act=session_update").get("Cookie");
        assertEquals("efm_session_id=" + Global.selectrouterinfo.SessionID, cookie);
    }

    @Test
    public void captchaRouterTakesTheCodeOfItsImage() throws Exception {
        // Global is static, so clearing SessionID first means the cookie can only match a session
        // obtained by this login.
        Global.selectrouterinfo.SessionID = null;
        login("3", "admin0004");
        String cookie = adminPage("http://127.0.0.4:80/m_handler.cgi?act=session_update").get("Cookie");
        assertEquals("efm_session_id=" + Global.selectrouterinfo.SessionID, cookie);
    }

    @Test
    public void captchaRouterReachedOverHttpsShowsItsImage() throws Exception {
        // The address keeps its scheme, as the add form stores it, and the loaded URL keeps that
        // scheme with port 443.
        address = "https://127.0.0.4";
        port = 443;
        login("3", "admin0004");
        adminPage("https://127.0.0.4:443/m_handler.cgi?act=session_update");
    }

    @Test
    public void wrongPasswordFailsTheLogin() throws Exception {
        // Under auth "2" a wrong password stops at login: the failure popup shows and the login
        // screen stays.
        login("2", "wrong");
        waitForPopup(R.string.ALERT_ERROR_LOGIN_FAILED1);
        assertEquals("0", router.get("package_installed"));
        assertNotNull(shown("router_login"));
    }

    @Test
    public void missingPackageFailsItsDownload() throws Exception {
        // With this router version the package download fails, and nothing is installed.
        router.set("version", "10.07");
        login("2", "admin0004");
        waitForPopup(R.string.POPUP_ERROR_PKG_DOWNLOAD_FAILED1);
        assertEquals("0", router.get("package_installed"));
    }

    @Test
    public void refusedInstallSaysSo() throws Exception {
        // Under auth "1" the same wrong password surfaces only at install time, with the
        // install-failed popup.
        login("1", "wrong");
        waitForPopup(R.string.POPUP_ERROR_PKG_INSTALL_FAILED1);
        assertEquals("0", router.get("package_installed"));
        // Runs the main-looper work still queued after the popup before the test ends.
        Phone.idle(0);
    }
}
