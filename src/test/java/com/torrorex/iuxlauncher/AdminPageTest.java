package com.torrorex.iuxlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.torrorex.iuxlauncher.iux_launcher.Fragment_WebView;
import com.torrorex.iuxlauncher.iux_launcher_util.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import stubs.MediaStoreProvider;
import stubs.Phone;
import stubs.StandIns;

/** Opening a saved router, its admin page and the Wi-Fi sheet. */
public class AdminPageTest extends AppTest {
    static final String SAVED = "Download/ipTIME 폴더에 저장되었습니다.";

    private WebView open(String ip, String model) throws Exception {
        save("Home", ip, model, "admin", "admin0002");
        start(null);
        tap(0, false);
        waitFor(() -> shown("goto_webview") != null || popupMessage() != null && !popupMessage().equals(main.getString(R.string.ALERT_GET_LOGININFO)));
        return shown("goto_webview") == null ? null : webView();
    }

    private WebView webView() {
        return shown("goto_webview").getView().findViewById(R.id.webView);
    }

    private Fragment_WebView.JavaScriptInterface page() {
        return (Fragment_WebView.JavaScriptInterface) shadowOf(webView()).getJavascriptInterface("Android");
    }

    static class AuthHandler extends HttpAuthHandler {
        String account;
        boolean cancelled;

        @Override
        public void proceed(String username, String password) {
            account = username + ":" + password;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    @Test
    public void savedRouterOpensItsAdminPageWithTheAccount() throws Exception {
        WebView web = open("127.0.0.2", "ipTIME A3004T");
        assertNotNull(web);
        assertEquals("http://127.0.0.2:80/m_login.cgi?info=YWRtaW46YWRtaW4wMDAy", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("Android") != null);
    }

    @Test
    public void modelOnTheNotSupportedListOffersTheBrowser() throws Exception {
        assertNull(open("127.0.0.5", "ipTIME N104"));
        assertEquals(main.getString(R.string.ALERT_TEXT_NO_SUPPORT_IUX1), popupMessage());
    }

    @Test
    public void routerNotAnsweringSaysSo() throws Exception {
        assertNull(open("127.0.0.9", "ipTIME A3004T"));
        assertEquals(main.getString(R.string.ALERT_ERROR_NO_RESPONSE1), popupMessage());
    }

    @Test
    public void packageRouterWithThePackageInstalledOpensItsAdminPage() throws Exception {
        StandIns.router("127.0.0.4").set("package_installed", "1");
        assertNotNull(open("127.0.0.4", "ipTIME N704V3"));
    }

    @Test
    public void httpAuthAnswersWithTheSavedAccountThenAsks() throws Exception {
        WebView web = open("127.0.0.2", "ipTIME A3004T");
        AuthHandler first = new AuthHandler(), second = new AuthHandler();
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, first, "127.0.0.2", "router");
        assertEquals("admin:admin0002", first.account);
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, second, "127.0.0.2", "router");
        assertNull(second.account);
        ((EditText) popup().findViewById(R.id.editTextInputID)).setText("root");
        ((EditText) popup().findViewById(R.id.editTextInputPW)).setText("secret");
        click(popup(), R.id.button_Popup_OK);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        AuthHandler third = new AuthHandler();
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, third, "127.0.0.2", "router");
        assertEquals("root:secret", third.account);
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new AuthHandler(), "127.0.0.2", "router");
        click(popup(), R.id.button_Popup_Cancel);
        Phone.idle(500);
        assertNotNull(shown("router_search"));
    }

    @Test
    public void backAndTheFooterBarAskBeforeReturningToTheList() throws Exception {
        open("127.0.0.2", "ipTIME A3004T");
        main.onBackPressed();
        assertEquals(main.getString(R.string.ALERT_WEBVIEW_RETURN_TO_ROUTERLIST1), popupMessage());
        click(popup(), R.id.button_Popup_Cancel);
        assertNotNull(shown("goto_webview"));
        shown("goto_webview").getView().findViewById(R.id.linearLayout_ReturnToRouterList).performClick();
        assertEquals(main.getString(R.string.ALERT_WEBVIEW_RETURN_TO_ROUTERLIST1), popupMessage());
        click(popup(), R.id.button_Popup_OK);
        Phone.idle(500);
        assertNotNull(shown("router_search"));
        assertNull(shown("goto_webview"));
    }

    private String saved(String column) {
        Cursor row = new DBHelper(main).getReadableDatabase().rawQuery("select " + column + " from RouterInfo", null);
        row.moveToFirst();
        return row.getString(0);
    }

    @Test
    public void lanAddressAndAccountChangesUpdateTheSavedRouter() throws Exception {
        open("127.0.0.2", "ipTIME A3004T");
        page().notify_setting_changes("lan_ip_addr\n192.168.0.1");
        assertEquals("192.168.0.1", saved("ip"));
        assertEquals("Home | 192.168.0.1 | 관리", rows().get(0));
        page().notify_setting_changes("admin_account\nroot\nsecret");
        assertEquals("root secret", saved("id") + " " + saved("pw"));
    }

    @Test
    public void malformedSettingChangesChangeNothing() throws Exception {
        open("127.0.0.2", "ipTIME A3004T");
        page().notify_setting_changes("lan_ip_addr\n");
        page().notify_setting_changes("admin_account\nroot");
        page().notify_setting_changes("wireless\n0\n2.4G\n\nwpa2psk_aes\npass");
        page().notify_setting_changes("wireless\n0\n2.4G\nHome\nunknown_cipher\npass");
        Phone.idle(0);
        assertEquals("127.0.0.2 admin admin0002", saved("ip") + " " + saved("id") + " " + saved("pw"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("action_sheet"));
    }

    private View wifiSheet(String message) {
        page().notify_setting_changes(message);
        Phone.idle(0);
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("action_sheet");
        return sheet.getView();
    }

    @Test
    public void wifiSheetShowsTheNetworkCopiesItsPasswordAndOpensWifiSettings() throws Exception {
        open("127.0.0.2", "ipTIME A3004T");
        View sheet = wifiSheet("wireless\n0\n2.4G\nHome WiFi\nwpa2psk_aes\npass1234");
        assertEquals("Home WiFi", text(sheet, R.id.tv_ssid));
        assertEquals("pass1234", text(sheet, R.id.tv_pw));
        sheet.findViewById(R.id.btn_move_wifi_settings).performClick();
        ClipboardManager clipboard = (ClipboardManager) Phone.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pass1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void wifiSheetOfAnOpenNetworkHasNoPassword() throws Exception {
        open("127.0.0.2", "ipTIME A3004T");
        View sheet = wifiSheet("wireless\n0\n5G\nGuest\nnouse");
        assertEquals(View.GONE, sheet.findViewById(R.id.layout_pw).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.checkbox_copy_pw).getVisibility());
    }

    private static String download(String name) throws Exception {
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Download/ipTIME/" + name).toPath()));
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void filesFromThePageAreSavedUnderDownload() throws Exception {
        MediaStoreProvider.register();
        open("127.0.0.2", "ipTIME A3004T");
        page().download_config_file("router.cfg\n" + base64("config data"));
        assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
        assertEquals("config data", download("router.cfg"));
        page().save_wg_peer_settings("peer.conf\n[Peer]\nAllowedIPs = 0.0.0.0/0");
        assertEquals("[Peer]\nAllowedIPs = 0.0.0.0/0", download("peer.conf"));
        page().save_sys_log("syslog_1.txt", "data:text/plain;base64," + base64("log lines"), "http://127.0.0.2/");
        assertEquals("log lines", download("syslog_1.txt"));
    }

    @Test
    public void failedSaveSaysSo() throws Exception {
        open("127.0.0.2", "ipTIME A3004T");
        page().download_config_file("no file name");
        assertEquals("다운로드에 실패하였습니다", ShadowToast.getTextOfLatestToast());
        page().download_config_file("router.cfg\n" + base64("config data"));
        assertEquals("다운로드에 실패하였습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meshTrafficFileFromAPopUpWindowIsSaved() throws Exception {
        MediaStoreProvider.register();
        WebView web = open("127.0.0.2", "ipTIME A3004T");
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        WebView opener = transport.getWebView();
        shadowOf(opener).getWebViewClient().shouldOverrideUrlLoading(opener, "http://127.0.0.2:80/easymesh/iux.cgi?mode=history");
        FrameLayout frame = shown("goto_webview").getView().findViewById(R.id.webViewFrame);
        WebView window = (WebView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals("http://127.0.0.2:80/easymesh/iux.cgi?mode=history", shadowOf(window).getLastLoadedUrl());
        Fragment_WebView.JavaScriptInterface traffic = (Fragment_WebView.JavaScriptInterface) shadowOf(window).getJavascriptInterface("AndroidTraffic");
        traffic.easymesh_traffic("filename:traffic");
        traffic.easymesh_traffic("data:application/octet-stream;base64," + base64("traffic data"));
        assertEquals("traffic data", download("traffic.txt"));
        main.onBackPressed();
        assertEquals(1, frame.getChildCount());
    }

    @Test
    public void fileDownloadGoesToDownloadManagerAndItsCompletionIsTold() throws Exception {
        WebView web = open("127.0.0.2", "ipTIME A3004T");
        CookieManager.getInstance().setCookie("http://127.0.0.2:80/", "efm_session_id=abc");
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.2:80/backup/router.cfg", "agent", "attachment; filename=\"router.cfg\"", "application/octet-stream", 10);
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = ReflectionHelpers.getField(shown("goto_webview"), "lastDownloadId");
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals("router.cfg", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("Authorization", "Basic YWRtaW46YWRtaW4wMDAy")));
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("Cookie", "efm_session_id=abc")));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(main.getPackageName()));
        Phone.idle(0);
        assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsFromAnotherSiteGetNoAccountAndACancelledOneIsToldAsFailed() throws Exception {
        WebView web = open("127.0.0.2", "ipTIME A3004T");
        web.loadUrl("http://www.example.com/");
        shadowOf(web).getDownloadListener().onDownloadStart("http://www.example.com/file.bin", "agent", "attachment; filename=\"file.bin\"", "application/octet-stream", 10);
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = ReflectionHelpers.getField(shown("goto_webview"), "lastDownloadId");
        assertEquals("[Pair{Referer http://www.example.com/file.bin}]", shadowOf(shadowOf(manager).getRequest(id)).getRequestHeaders().toString());
        manager.remove(id);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(main.getPackageName()));
        Phone.idle(0);
        assertEquals("다운로드에 실패하였습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowser() throws Exception {
        WebView web = open("127.0.0.2", "ipTIME A3004T");
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("http://127.0.0.2:80/sess-bin/timepro.cgi")));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("https://www.example.com/")));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/", browser.getAction() + " " + browser.getDataString());
    }

    private static WebResourceRequest link(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (request, method, args) -> Uri.parse(url));
    }

    @Test
    public void meshPageTurnsWithThePhoneAndItsMenuButtonGoesBack() throws Exception {
        WebView web = open("127.0.0.2", "ipTIME A3004T");
        View menu = shown("goto_webview").getView().findViewById(R.id.Button_MenuOpen);
        assertEquals(View.GONE, menu.getVisibility());
        shadowOf(web).pushEntryToHistory("http://127.0.0.2:80/m_login.cgi?info=YWRtaW46YWRtaW4wMDAy");
        shadowOf(web).pushEntryToHistory("http://127.0.0.2:80/easymesh/m_easymesh.cgi");
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.2:80/easymesh/m_easymesh.cgi");
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
        Phone.turn("land");
        assertFalse(main.isDestroyed());
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        assertEquals("http://127.0.0.2:80/m_login.cgi?info=YWRtaW46YWRtaW4wMDAy", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://127.0.0.2:80", shadowOf(web).getLastAdditionalHttpHeaders().get("referer"));
    }

    @Test
    public void backGoesBackOnTheMeshPageByItsReferrerAndElsewhereInHistory() throws Exception {
        WebView web = open("127.0.0.2", "ipTIME A3004T");
        shadowOf(web).pushEntryToHistory("http://127.0.0.2:80/m_login.cgi");
        shadowOf(web).pushEntryToHistory("http://127.0.0.2:80/easymesh/m_easymesh.cgi");
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.2:80/easymesh/m_easymesh.cgi");
        main.onBackPressed();
        assertEquals("http://127.0.0.2:80/m_login.cgi", shadowOf(web).getLastLoadedUrl());
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.2:80/m_login.cgi");
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        shadowOf(web).pushEntryToHistory("http://127.0.0.2:80/m_login.cgi");
        shadowOf(web).pushEntryToHistory("http://127.0.0.2:80/sess-bin/timepro.cgi");
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(popupMessage());
    }

    @Test
    public void pageTimeOutReturnsToTheList() throws Exception {
        WebView web = open("127.0.0.2", "ipTIME A3004T");
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.2:80/m_login.cgi", null);
        Phone.idle(299000);
        assertNotNull(shown("goto_webview"));
        Phone.idle(2000);
        assertEquals(main.getString(R.string.TOAST_ERROR_TIMEOUT), ShadowToast.getTextOfLatestToast());
        assertNotNull(shown("router_search"));
    }

    @Test
    public void fileChooserOpensAndAnEarlierOneIsAnsweredEmpty() throws Exception {
        WebView web = open("127.0.0.2", "ipTIME A3004T");
        boolean[] emptied = new boolean[1];
        ValueCallback<Uri[]> first = value -> emptied[0] = value == null;
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, first, null));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> { }, null);
        assertTrue(emptied[0]);
    }
}
