/*
 * Shows a router's web admin pages in a WebView and logs in with the router details held in
 * Global.selectrouterinfo. onCreateView builds the main WebView and loads the login URL.
 * WebViewClientClass follows each page load to drive the progress views, the load timeout,
 * easymesh mode, HTTP auth and certificate errors. WebChromeClientClass turns window.open requests
 * into popup WebViews stacked in webViewFrame. Pages call JavaScriptInterface to save files into a
 * Downloads subfolder, to report setting changes that are written to the RouterInfo table, and to
 * pass traffic data. onResume and onPause must stay paired for the download receiver, and mTimeout
 * exists only after onActivityCreated.
 */
package com.torrorex.iuxlauncher.iux_launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torrorex.iuxlauncher.R;
import com.torrorex.iuxlauncher.iux_launcher_util.BaseActivity;
import com.torrorex.iuxlauncher.iux_launcher_util.DBHelper;
import com.torrorex.iuxlauncher.iux_launcher_util.MgrPopup;
import com.torrorex.iuxlauncher.iux_launcher_util.WifiConnecter;
import com.torrorex.iuxlauncher.iux_launcher_util.Global;
import com.torrorex.iuxlauncher.iux_launcher_util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Fragment_WebView extends Fragment implements BaseActivity.OnBackPressedListener {

    /**
     * These values tag a SettingInfo. update_info_to_db writes to the database only for
     * CHANGE_TYPE_LAN_IP and CHANGE_TYPE_ADMIN_ACCOUNT, and returns without writing for any other
     * type.
     */
    static final int CHANGE_TYPE_WIRELESS = 0x00000000;
    static final int CHANGE_TYPE_LAN_IP = 0x00000001;
    static final int CHANGE_TYPE_ADMIN_ACCOUNT = 0x00000002;

    /**
     * Set in onAttach by casting getActivity() to MainActivity, so the host must be a
     * MainActivity. It is used for receivers, orientation, the content resolver, the fragment
     * manager and popups.
     */
    protected BaseActivity mActivity;

    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    private String getScheme() {
        return Global.selectrouterinfo.useHttps ? HTTPS : HTTP;
    }

    private boolean isRouterHost(String url) {
        if (url == null || Global.selectrouterinfo.ip == null || Global.selectrouterinfo.ip.isEmpty())
            return false;
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Global.selectrouterinfo.ip);
    }


    /**
     * Both views are shown in onPageStarted and hidden in onPageFinished and whenever a popup
     * closes. The main WebView and every popup share them.
     */
    protected ProgressBar progressBar;
    protected ProgressBar proLoadingIcon;
    private WebView mWebView;
    private FrameLayout webViewFrame;
    /**
     * Stack of popup WebViews opened through onCreateWindow, with the last element on top.
     * addWebViewStack pushes onto it and closePopupWebView pops from it.
     */
    private ArrayList<WebView> popupWebViews;

    /**
     * Holds the single-Uri callback from the legacy openFileChooser until onActivityResult answers
     * it with the picked Uri or null. filePathCallbackLollipop does the same for
     * onShowFileChooser.
     */
    private ValueCallback<Uri> uploadMessage = null;
    public ValueCallback<Uri[]> filePathCallbackLollipop;
    public final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Path of the last file passed to uriToFile. It is read when the UpdateFile JavaScript call is
     * built in onActivityResult.
     */
    protected String mFilepath;

    /**
     * Becomes true once the stored credentials have been handed to an HTTP auth challenge. While
     * it is true, the next challenge shows the login popup instead of resending the same
     * credentials. Both popup buttons reset it.
     */
    protected Boolean LoginFailed = false;
    private MgrPopup mMgrPopup;
    protected TextView mFooterinfo;
    protected LinearLayout mFooterber;
    protected View SubTitleBarView;
    /**
     * Tag string read from the footer layout. "large" selects a 60dp bottom margin for the web
     * content, and any other value selects 30dp, matching the footer height.
     */
    private String footerBodyTag = "";

    /**
     * Main-looper handler created in onActivityCreated and null before that, which is why the page
     * callbacks test it. It carries timeoutHandler for the load timeout and the login timeout.
     */
    protected Handler mTimeout;
    protected String mHost;
    protected String mRealm;
    protected HttpAuthHandler mHandler;
    protected Button mOpenMenu;
    /**
     * bEasyMesh is true while the last finished page is an easymesh page other than wirelessconf
     * or easymeshconf. It routes the back key and the menu button to backFromEasyMesh.
     * bOutFromEasyMeshAdminPage is set by backFromEasyMesh so that the next finished page clears
     * history.
     */
    protected Boolean bEasyMesh;
    protected Boolean bOutFromEasyMeshAdminPage;
    /**
     * File name taken from a clicked link on the easymesh history page. easymesh_traffic uses it
     * for the next data: payload and then resets it to null.
     */
    private String easyMeshTrafficFilename = null;
    /**
     * Once a page asks for bottom padding, the main WebView keeps its own margin, and popups no
     * longer add or remove the margin on webViewFrame.
     */
    private boolean needBottomMargin = false;
    /**
     * Created on the main thread in onCreateView. JavaScriptInterface methods run off the UI
     * thread, so they post layout changes through this handler.
     */
    private Handler uiThreadHandler;

    /**
     * CookieSyncManager.createInstance must run before the getInstance calls made in onResume,
     * onPause and onPageFinished on API levels below 21.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) getActivity();
        CookieSyncManager.createInstance(mActivity);
    }

    /**
     * Registers completeReceiver on each resume, and onPause unregisters it on each pause. The
     * three-argument registerReceiver with an export flag exists only from API 33, hence the
     * version branch.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= 33) {
            mActivity.registerReceiver(completeReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(completeReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    /**
     * isRemoving is true only when the fragment is being removed, so a plain pause keeps the pages
     * alive. Popups are destroyed before the main WebView, and the reference is nulled so this
     * cannot run twice.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isRemoving() && mWebView != null) {
            closePopupWebView(true);

            mWebView.destroy();
            mWebView = null;
        }
        mActivity.unregisterReceiver(completeReceiver);
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    /**
     * Back handling order: close the top popup first, then go back in history (easymesh pages use
     * their own route), and otherwise ask whether to return to the router list. Any earlier popup
     * is dismissed first so that mMgrPopup refers to only one dialog.
     */
    @Override
    public void onBackPressed(BaseActivity activity) {
        if (closePopupWebView(false))
            return;

        if (mWebView.canGoBack()) {
            if (bEasyMesh) {
                backFromEasyMesh();
            } else {
                mWebView.goBack();
            }
            return;
        } else {
            if (mMgrPopup != null) {
                mMgrPopup.dismiss();
                mMgrPopup = null;
            }
        }
        mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_YESNO_BACK_TO_THE_ROUTERLIST, OKClickListener, CancelClickListener);
        mMgrPopup.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape, wide viewport and initial scale 1 are set again as in onCreateView. In
        // portrait, only the loading spinner is hidden.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (mWebView != null) {
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.setInitialScale(1);
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (proLoadingIcon != null)
                proLoadingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * WebView setup: settings, then the clients, then the login load, then the optional package
     * login load, then the JavaScript bridge and the download listener, and finally the footer
     * sizing. The clients are set before the first loadUrl so the first page already reports to
     * them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        // The fragment instance can outlive its view, so the per-view flags are reset each time
        // the view is built.
        bEasyMesh = false;
        bOutFromEasyMeshAdminPage = false;
        needBottomMargin = false;

        // Stays portrait until onPageFinished sees an easymesh page and switches to the sensor
        // orientation.
        mActivity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);



        progressBar = view.findViewById(R.id.progressBar_internet);
        proLoadingIcon = view.findViewById(R.id.proLoadingIcon);
        mWebView = view.findViewById(R.id.webView);
        // Passing true also removes cached files on disk, so router pages are fetched again for
        // each session.
        mWebView.clearCache(true);
        webViewFrame = view.findViewById(R.id.webViewFrame);
        popupWebViews = new ArrayList<>();

        easyMeshTrafficFilename = null;
        LoginFailed = false;
        uiThreadHandler = new Handler();

        // Wide viewport, overview mode and scale 1 fit desktop-sized router pages to the screen.
        // Multiple windows together with automatic JS window opening send window.open to
        // onCreateWindow. Text zoom 100 ignores the system font size.
        mWebView.setInitialScale(1);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setTextZoom(100);


        // bNeedBasicLogin is true for the two basic-auth types and false otherwise. The bIuxPkg
        // branch below may force it back to true.
        if (Global.selectrouterinfo.AuthType == Constants.AUTH_BASIC || Global.selectrouterinfo.AuthType == Constants.AUTH_BASIC_INIT) {
            Global.bNeedBasicLogin = true;
        } else {
            Global.bNeedBasicLogin = false;
        }

        mWebView.setWebViewClient(new WebViewClientClass());
        mWebView.setWebChromeClient(new WebChromeClientClass());

        // With no password, the bare login page is loaded. Otherwise "id:pw" is Base64 encoded
        // without wrapping and then URL-encoded into the info parameter. For example, "id:pw"
        // gives "aWQ6cHc=" and then "aWQ6cHc%3D".
        if (Global.selectrouterinfo.pw == null || "".equals(Global.selectrouterinfo.pw)) {
            mWebView.loadUrl(getScheme() + Global.selectrouterinfo.ip + ":" + Global.selectrouterinfo.port + "/m_login.cgi");
        } else {
            String query = getBase64encode(Global.selectrouterinfo.id + ":" + Global.selectrouterinfo.pw);
            String info = "";
            if (query != null) {
                try {
                    // UTF-8 is always supported, so the catch is not reached in practice. info
                    // stays empty if query is null.
                    info = URLEncoder.encode(query, "UTF-8");
                }catch(UnsupportedEncodingException e) {}
            }
            mWebView.loadUrl(getScheme() + Global.selectrouterinfo.ip + ":" + Global.selectrouterinfo.port + "/m_login.cgi" + "?info="+info);
        }

        // In the package path, session-type routers get a session_update load carrying the stored
        // efm_session_id cookie. Every other type gets the login page with an Authorization Basic
        // header built from id and pw. This load is issued right after the one above.
        if( Global.bIuxPkg )
        {
            if(Global.selectrouterinfo.AuthType == Constants.AUTH_SESSION || Global.selectrouterinfo.AuthType == Constants.AUTH_SESSION_CAPTCHA || Global.selectrouterinfo.AuthType == Constants.AUTH_SESSION_CAPTCHA_INIT || Global.selectrouterinfo.AuthType == Constants.AUTH_SESSION_INIT ) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", "efm_session_id=" + Global.selectrouterinfo.SessionID);
                mWebView.loadUrl(getScheme() + Global.selectrouterinfo.ip + ":" + Global.selectrouterinfo.port + "/m_handler.cgi?act=session_update", headers);
            }
            else
            {
                Global.bNeedBasicLogin = true;
                Map<String, String> headers = new HashMap<>();
                String basicAuth = "Basic " + getBase64encode(Global.selectrouterinfo.id + ":" + Global.selectrouterinfo.pw);
                headers.put("AUTHORIZATION", basicAuth);
                mWebView.loadUrl(getScheme() + Global.selectrouterinfo.ip + ":" + Global.selectrouterinfo.port + "/m_login.cgi", headers);
            }

        }
        // Session cookies, meaning those without an expiry, are dropped. The bridge is exposed to
        // page scripts as window.Android, and only the main WebView gets it.
        CookieManager.getInstance().removeSessionCookie();
        final JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(mActivity);
        mWebView.addJavascriptInterface(myJavaScriptInterface, "Android");
        mWebView.setDownloadListener(downloadListener);


        SubTitleBarView = view.findViewById(R.id.include_footerbar);
        mFooterber = SubTitleBarView.findViewById(R.id.linearLayout_ReturnToRouterList);

        mFooterinfo = SubTitleBarView.findViewById(R.id.textView_FooterBar_info);

        // Footer bar 크기 조절

        LinearLayout footer_body = SubTitleBarView.findViewById(R.id.footer_body);
        footerBodyTag = (String) footer_body.getTag();

        // The footer height comes from the screen's smallest width in dp. For example, 1080x2400
        // px at density 3 gives 360x800 dp, so 30dp is used. 1600x2560 px at density 2 gives 800
        // dp, so 60dp is used. The two tablet branches set the same height.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        float dpWidth = width / density;
        float dpHeight = height / density;
        float smallestWidth = Math.min(dpWidth, dpHeight);

        Float change_pixel_l = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        Float change_pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

        if (smallestWidth > 720) {
            //Handle very large screens tablets.
            footer_body.getLayoutParams().height = change_pixel_l.intValue();
        }else if(smallestWidth > 600){
            //Handle large screen tablets customize
            footer_body.getLayoutParams().height = change_pixel_l.intValue();
        }else {
            //Regular size screens customize
            footer_body.getLayoutParams().height = change_pixel.intValue();
        }

        mOpenMenu = SubTitleBarView.findViewById(R.id.Button_MenuOpen);

        return view;
    }

    /**
     * Acts only when a popup is open and the top popup shows the easymesh history page with a file
     * name already captured. An empty stack clears the captured name. The injected XHR reads the
     * blob inside that page, because blob URLs belong to their document. FileReader turns the blob
     * into a data: URL, and easymesh_traffic decodes and saves it.
     */
    void downloadBlobFile(String blobUrl) {
        if (popupWebViews.isEmpty()) {
            easyMeshTrafficFilename = null;
            return;
        }
        WebView webView = popupWebViews.get(popupWebViews.size() - 1);
        if (webView != null) {
            String url = webView.getUrl();
            if (url != null && url.contains("easymesh") && url.contains("mode=history")) {
                if (easyMeshTrafficFilename != null && !easyMeshTrafficFilename.isEmpty()) {
                    webView.evaluateJavascript("javascript: var xhr = new XMLHttpRequest();" +
                            "xhr.open('GET','" + blobUrl + "',true);" +
                            "xhr.setRequestHeader('Content-Type','application/octet-stream');" +
                            "xhr.responseType = 'blob';" +
                            "xhr.onload = function(e) {" +
                            "if(this.status == 200){" +
                            "var blob = this.response;" +
                            "var reader = new FileReader();" +
                            "reader.readAsDataURL(blob);" +
                            "reader.onloadend = function() {" +
                            "window.location.href = reader.result;" +
                            "window.AndroidTraffic.easymesh_traffic(reader.result);}}};" +
                            "xhr.send();", null);
                }
            }
        }
    }
    /**
     * getName drops any directory part, so "../../a.txt" becomes "a.txt" and files land only in
     * the Downloads subfolder. From Android Q, a MediaStore entry is inserted, and false is
     * returned if the insert or the stream yields null. Before Q, the file is written directly and
     * overwrites any same-named file. IO errors propagate to callers, which report them as
     * failures.
     */
    boolean downloadDataToFile(String filename, byte[] data) throws Exception {
        boolean result = true;
        filename = new File(filename).getName(); // 다운로드 폴더 안에만 저장
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = mActivity.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);

            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "ipTIME");
            Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
            if (uri != null) {
                try (OutputStream file = resolver.openOutputStream(uri)) {
                    if (file != null) {
                        file.write(data);
                        file.flush();
                        result = true;
                    } else {
                        result = false;
                    }
                }
            } else {
                result = false;
            }
        } else {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String fDir = path.getPath() + "/ipTIME";

            File downloadDirectory = new File(fDir);
            if (!downloadDirectory.exists()) {
                downloadDirectory.mkdirs();
            }

            String filepath = fDir + "/" + filename;

            File file = new File(filepath);
            try (FileOutputStream fos2 = new FileOutputStream(file, false)) {
                fos2.write(data);
                fos2.flush();
            }
        }
        return result;
    }

    /**
     * The first popup gives webViewFrame a bottom margin equal to the footer height: 60dp for a
     * "large" footer tag, 30dp otherwise. This is skipped when needBottomMargin already gave the
     * main WebView that margin.
     */
    private void addWebViewStack(WebView webView) {
        if (popupWebViews.isEmpty() && !needBottomMargin) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webViewFrame.getLayoutParams();
            float margin;
            if (footerBodyTag.equalsIgnoreCase("large")) {
                margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            } else {
                margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            }
            params.bottomMargin = (int)margin;
            webViewFrame.setLayoutParams(params);
        }
        popupWebViews.add(webView);
    }
    /**
     * Returns false when there is no popup, so callers fall through to their own handling.
     * all=true destroys every popup and is used when the fragment is removed. false closes only
     * the top one and is used for back. Each popup is stopped and destroyed and then removed from
     * the frame.
     */
    private boolean closePopupWebView(boolean all) {
        if (popupWebViews.isEmpty())
            return false;
        if (all) {
            for (WebView webView : popupWebViews) {
                if (webView != null) {
                    webView.stopLoading();
                    webView.destroy();
                    webViewFrame.removeView(webView);
                }
            }
            popupWebViews.clear();
        } else {
            WebView webView = popupWebViews.get(popupWebViews.size() - 1);
            if (webView != null) {
                webView.stopLoading();
                webView.destroy();
                webViewFrame.removeView(webView);
            }
            popupWebViews.remove(webView);
        }

        progressBar.setVisibility(View.GONE);
        proLoadingIcon.setVisibility(View.GONE);
        // Once the stack is empty, the main page URL is checked again with the same rule as
        // onPageFinished. The menu button is hidden and portrait restored unless the page is an
        // easymesh page other than wirelessconf or easymeshconf. The frame margin added by
        // addWebViewStack is removed.
        if (popupWebViews.isEmpty()) {
            String url = mWebView.getUrl();
            if (url == null || url.contains("wirelessconf") || url.contains("easymeshconf") || !url.contains("easymesh")) {
                mOpenMenu.setVisibility(View.GONE);
                bEasyMesh = false;
                mActivity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (!needBottomMargin) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webViewFrame.getLayoutParams();
                params.bottomMargin = 0;
                webViewFrame.setLayoutParams(params);
            }
        }
        return true;
    }

    /**
     * Shared by the main WebView and every popup, so all of them drive the same progress views,
     * timeout and menu state.
     */
    private class WebViewClientClass extends WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            progressBar.setVisibility(View.VISIBLE);
            proLoadingIcon.setVisibility(View.VISIBLE);

            // Removing all pending callbacks first keeps a single timeout pending. 300000 ms is 5
            // minutes, after which timeoutHandler leaves for the router list.
            if (mTimeout != null) {
                mTimeout.removeCallbacksAndMessages(null);
                mTimeout.postDelayed(timeoutHandler, 300000);
            }
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            proLoadingIcon.setVisibility(View.GONE);

            if (mTimeout != null) {
                mTimeout.removeCallbacksAndMessages(null);
            }

            // Cookies are persisted after each page so that the Cookie header copied from
            // CookieManager in downloadListener carries the current session.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }


            // Easymesh mode is entered when a URL contains "easymesh" but neither "wirelessconf"
            // nor "easymeshconf". For example, .../easymesh.cgi gives the exit icon and the sensor
            // orientation, while .../easymeshconf.cgi stays in portrait with the menu hidden.
            if (url == null) {
                mOpenMenu.setVisibility(View.GONE);
                mOpenMenu.setBackgroundResource(R.drawable.ic_right_menu);
                bEasyMesh = false;
                mActivity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (!url.contains("wirelessconf") && !url.contains("easymeshconf") && url.contains("easymesh")) {
                mOpenMenu.setVisibility(View.VISIBLE);
                mOpenMenu.setBackgroundResource(R.drawable.easymesh_exit);
                bEasyMesh = true;
                mActivity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                mOpenMenu.setVisibility(View.GONE);
                mOpenMenu.setBackgroundResource(R.drawable.ic_right_menu);
                bEasyMesh = false;
                mActivity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // After backFromEasyMesh, history is cleared once the target page finishes. The loaded
            // page becomes the only entry, so back cannot return into the easymesh pages.
            if (bOutFromEasyMeshAdminPage == true) {
                mWebView.clearHistory();
                bOutFromEasyMeshAdminPage = false;
            }

            // Wraps document.createElement once per page, guarded by originCreateElement, so links
            // created by scripts get a click listener. On the history page, the link's download
            // name is sent as "filename:NAME" to AndroidTraffic. Elsewhere, links whose download
            // name starts with "syslog_" pass name, href and page URL to save_sys_log.
            if (url != null && url.contains("easymesh") && url.contains("mode=history")) {
                view.evaluateJavascript("javascript: if(typeof originCreateElement == 'undefined'){" +
                                "var originCreateElement = document.createElement;" +
                                "document.createElement = function(tag){" +
                                "var obj = originCreateElement.call(document, tag);" +
                                "if(tag == 'a' && obj != null){" +
                                "obj.addEventListener('click', function(){window.AndroidTraffic.easymesh_traffic('filename:' + this.download);});" +
                                "}return obj;}}",
                        null);
            } else {
                view.evaluateJavascript("javascript: if(typeof originCreateElement == 'undefined'){" +
                                "var originCreateElement = document.createElement;" +
                                "document.createElement = function(tag){" +
                                "var obj = originCreateElement.call(document, tag);" +
                                "if(tag == 'a' && obj != null){" +
                                "obj.addEventListener('click', function(){if(this.download.startsWith('syslog_')){window.Android.save_sys_log(this.download, this.href, window.location.href);}});" +
                                "}return obj;}}",
                        null);
            }

        }

        /**
         * Forwards to the String overload so both callback forms apply the same rule.
         */
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        /**
         * Returning false keeps the load in this WebView. Router-host URLs and non-network schemes
         * such as javascript:, data: or about: stay inside. Any other http or https URL opens
         * through ACTION_VIEW in another app and is cancelled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 공유기 밖의 페이지는 Android 인터페이스가 없는 브라우저로
            if (isRouterHost(url) || !URLUtil.isNetworkUrl(url))
                return false;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        /**
         * The first challenge is answered with the stored id and pw. A second challenge while
         * LoginFailed is set shows the login popup and stops the timeout so the user has time to
         * type. If a popup is already held, the challenge is cancelled. OK on the popup stores the
         * new input and reloads.
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (LoginFailed) {
                if (mMgrPopup != null) {
                    handler.cancel();
                } else {
                    mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_YESNO_AUTH_BASIC_LOGIN, OKClickListener, CancelClickListener);
                    if (mTimeout != null) {
                        mTimeout.removeCallbacksAndMessages(null);
                    }
                    mMgrPopup.show();
                }
            } else {
                handler.proceed(Global.selectrouterinfo.id, Global.selectrouterinfo.pw);
                LoginFailed = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Clears the stored credentials, so a later challenge would proceed with empty
            // strings.
            if (errorCode == 401) {
                Global.selectrouterinfo.id = "";
                Global.selectrouterinfo.pw = "";
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Certificate errors are accepted only for URLs whose host equals the router ip. Any
            // other host gets the default handling, which cancels the load.
            if (isRouterHost(error.getUrl()))
                handler.proceed();
            else
                super.onReceivedSslError(view, handler, error);
        }

    }

    private class WebChromeClientClass extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage msg) {
            // Page console output goes to logcat under the tag "devlog", with message, level and
            // source on separate lines.
            Log.d("devlog",""+msg.message()+"\n"+msg.messageLevel()+"\n"+msg.sourceId());

            return super.onConsoleMessage(msg);
        }
        /**
         * The three openFileChooser overloads are not overrides. Older WebView versions look them
         * up by signature, and all of them reach the two-argument form, which stores the callback
         * and starts a chooser for any type under FILECHOOSER_RESULTCODE. acceptType and capture
         * are ignored.
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            this.openFileChooser(filePathCallback, "");

        }
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            uploadMessage = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "파일선택"), FILECHOOSER_RESULTCODE);
        }
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            this.openFileChooser(filePathCallback, acceptType);
        }


        @Override
        public boolean onShowFileChooser(WebView webView, //표시 할 웹 뷰
                                         ValueCallback<Uri[]> callback, //업로드를 처리하는 JavaScript의 ValueCallback
                                         FileChooserParams Params) { //Chromium에서 사용할 FileChooserParams object
            // A pending callback is answered with null before it is replaced, so the earlier
            // request does not stay open. Returning true tells WebView to wait for onReceiveValue.
            if (filePathCallbackLollipop != null)
            {
                filePathCallbackLollipop.onReceiveValue(null);
                filePathCallbackLollipop = null;
            }

            filePathCallbackLollipop = callback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), Constants.FILECHOOSER_LOLLIPOP_REQ_CODE);
            return true; // true 값을 리턴하면 됨.
        }


        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100 and drives the bar shown during onPageStarted.
            progressBar.setProgress(newProgress);
        }

        /**
         * Gives WebView a placeholder popupWebView through WebViewTransport. The placeholder is
         * never added to the layout and only catches the first URL the new window opens. On that
         * URL it destroys itself and builds a real WebView with the main settings and clients. The
         * new WebView is placed on top in webViewFrame, pushed onto the stack and loaded.
         * Returning true reports that the window was created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView popupWebView = new WebView(view.getContext());
            popupWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    popupWebView.stopLoading();
                    popupWebView.destroy();

                    final WebView webView = new WebView(view.getContext());
                    webView.setInitialScale(1);
                    WebSettings mWebSettings = webView.getSettings();
                    mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    mWebSettings.setJavaScriptEnabled(true);
                    mWebSettings.setDomStorageEnabled(true);
                    mWebSettings.setSupportMultipleWindows(true);
                    mWebSettings.setBuiltInZoomControls(true);
                    mWebSettings.setDisplayZoomControls(false);
                    mWebSettings.setSupportZoom(true);
                    mWebSettings.setUseWideViewPort(true);
                    mWebSettings.setTextZoom(100);

                    webView.setWebViewClient(new WebViewClientClass());
                    webView.setWebChromeClient(new WebChromeClientClass());
                    // Only easymesh history popups get the bridge, named AndroidTraffic, which the
                    // injected scripts call. Popups never get the "Android" name.
                    if (url.contains("easymesh") && url.contains("mode=history")) {
                        webView.addJavascriptInterface(new JavaScriptInterface(mActivity), "AndroidTraffic");
                    }
                    // Shares the main WebView's layout params, so the popup covers the same area
                    // above it.
                    webView.setLayoutParams(mWebView.getLayoutParams());
                    webView.setDownloadListener(downloadListener);
                    webViewFrame.addView(webView);
                    addWebViewStack(webView);
                    webView.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    if (isRouterHost(error.getUrl()))
                        handler.proceed();
                    else
                        super.onReceivedSslError(view, handler, error);
                }
            });

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }
    }


    public class JavaScriptInterface
    {
        private Context context;

        public JavaScriptInterface(Context context){

            this.context = context;
        }

        /**
         * Acts only on Android 4.4.0 to 4.4.2, where it opens a text/xml picker. onActivityResult
         * then hands the file's type and path to the page's UpdateFile function. On every other
         * version, nothing happens.
         */
        @JavascriptInterface
        public void SelectFile()
        {
            String deviceOsVersion = android.os.Build.VERSION.RELEASE;
            if("4.4.0".equals(deviceOsVersion) || "4.4.1".equals(deviceOsVersion) || "4.4.2".equals(deviceOsVersion))
            {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("text/xml");
                startActivityForResult(intent, FILECHOOSER_RESULTCODE);
            }
        }

        /**
         * value is newline-separated, and its first line is a key. "need_bottom_padding" is
         * checked before anything else. It gives the main WebView, not the frame, a bottom margin
         * equal to the footer height, and the change is posted to the UI thread.
         */
        @JavascriptInterface
        public void notify_setting_changes(final String value) {
            if (value.equals("need_bottom_padding")) {
                needBottomMargin = true;
                uiThreadHandler.post(new Runnable() {
                    public void run() {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
                        float margin;
                        if (footerBodyTag.equalsIgnoreCase("large")) {
                            margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
                        } else {
                            margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                        }
                        params.bottomMargin = (int) margin;
                        mWebView.setLayoutParams(params);
                    }
                });
                return;
            }

            // Every other message needs a stored router row id, including "wireless", which does
            // not touch the database.
            if (Global.selectrouterinfo.DB_ID == null)
                return;

            if (value == null)
                return;

            String[] lines = value.split("\\r?\\n");
            if (lines != null && lines.length > 0) {
                int length = lines.length;
                String key = lines[0].trim();

                SettingInfo dbinfo = null;

                if (key.equalsIgnoreCase("wireless")) {
                    if (length >= 5) {
                        String index = null;
                        String bandwidth = null;
                        String ssid = null;
                        String encryption = null;
                        String password = null;

                        boolean isValid = true;
                        for (int i = 1; i < 5; i++) {
                            // Emptiness is checked before trim, so a line of spaces passes here
                            // and becomes "" after trimming.
                            if (lines[i] == null || (lines[i] != null && lines[i].length() <= 0)) {
                                isValid = false;
                                break;
                            }
                        }

                        if (isValid) {
                            int networkTypeJs = -1;      // 현재 네트워크 타입

                            index = lines[1].trim();
                            bandwidth = lines[2].trim();
                            ssid = lines[3].trim();
                            encryption = lines[4].trim();

                            if (length >= 6) {
                                password = lines[5].trim();
                            }

                            // Encryption names map to a network type: 0 for open or OWE, 1 for
                            // WEP, 3 for WPA, WPA2 or WPA3 personal, and 4 for WPA or WPA2
                            // enterprise. Names not listed leave -1, and nothing is shown. For
                            // example, "wpa2psk_aes" with password "pw123" gives type 3 and keeps
                            // the password.
                            switch (encryption) {
                                case "nouse":
                                case "open_none":   // owe 는 접속 가능한지 확인 필요
                                case "owe_aes":     // owe 는 접속 가능한지 확인
                                    networkTypeJs = 0;
                                    break;
                                case "auto_wep":
                                case "open_wep":
                                case "shared_wep":
                                case "key_wep":
                                    networkTypeJs = 1;
                                    break;
                                case "wpapsk_tkip":
                                case "wpapsk_aes":
                                case "wpapsk_tkipaes":
                                case "wpapsk_aestkip":
                                case "wpa2psk_tkip":
                                case "wpa2psk_aes":
                                case "wpa2psk_tkipaes":
                                case "wpa2psk_aestkip":
                                case "wpapskwpa2psk_tkip":
                                case "wpapskwpa2psk_aes":
                                case "wpapskwpa2psk_tkipaes":
                                case "wpapskwpa2psk_aestkip":
                                case "wpa3sae_aes":
                                case "wpa3saewpa2psk_aes":
                                    networkTypeJs = 3;
                                    break;
                                case "wpa_aes":
                                case "wpa2_aes":
                                case "wpawpa2_tkipaes":
                                    networkTypeJs = 4;
                                    break;
                            }

                            if (networkTypeJs != -1) {
                                // Types 0 and 4 drop any password line before the connect dialog
                                // is shown.
                                if (networkTypeJs == 0 || networkTypeJs == 4) {
                                    password = null;
                                }
                                WifiConnecter.show_wifi_move(mActivity, ssid, password, networkTypeJs);
                            }
                        }
                    }
                } else if (key.equalsIgnoreCase("lan_ip_addr")) {
                    // "lan_ip_addr" needs a non-empty second line holding the new address.
                    if (length >= 2) {
                        boolean isVaild = true;

                        if (lines[1] == null || (lines[1] != null && lines[1].length() <= 0))
                            isVaild = false;

                        if (isVaild) {
                            dbinfo = new SettingInfo();
                            dbinfo.type = CHANGE_TYPE_LAN_IP;
                            dbinfo.lan_ip = lines[1].trim();
                        }
                    }
                } else if (key.equalsIgnoreCase("admin_account")) {
                    // "admin_account" needs non-empty id and password lines, which are trimmed
                    // before storing.
                    if (length >= 3) {
                        boolean isVaild = true;

                        if (lines[1] == null || (lines[1] != null && lines[1].length() <= 0))
                            isVaild = false;
                        if (lines[2] == null || (lines[2] != null && lines[2].length() <= 0))
                            isVaild = false;

                        if (isVaild) {
                            dbinfo = new SettingInfo();
                            dbinfo.type = CHANGE_TYPE_ADMIN_ACCOUNT;
                            dbinfo.usr_id = lines[1].trim();
                            dbinfo.usr_pw = lines[2].trim();
                        }
                    }
                }

                // The row is written first, and then the router search fragment, if present, is
                // told to apply it. It receives true only for a LAN IP change.
                if (dbinfo != null) {
                    update_info_to_db(dbinfo);
                    Fragment_RouterSearch frag = (Fragment_RouterSearch) mActivity.getSupportFragmentManager().findFragmentByTag("router_search");
                    if (frag != null) {
                        frag.apply_db_change(dbinfo.type == CHANGE_TYPE_LAN_IP ? true : false);
                    }
                }
            }
        }

        /**
         * content is "filename\nBase64 data". The bytes are decoded before saving.
         */
        @JavascriptInterface
        public void download_config_file(String content) {
            downloadWithOption(content, true);
        }

        /**
         * Same format, but the text after the first newline is saved as UTF-8 without decoding.
         */
        @JavascriptInterface
        public void save_wg_peer_settings(String content) {
            downloadWithOption(content, false);
        }


        /**
         * uri is the link's href, usually a data: URL. The payload starts after the first space
         * or, failing that, the first comma. For example, "data:text/plain;base64,SGk=" has no
         * space, so "SGk=" is decoded and saved under fileName. Any exception leaves success false
         * and shows the failure toast.
         */
        @JavascriptInterface
        public void save_sys_log(final String fileName, final String uri, final String url) {
            boolean success = false;
            int dataIndex = uri.indexOf(" ");
            if (dataIndex == -1) {
                dataIndex = uri.indexOf(",");
            }
            byte[] binaryData = null;
            if (dataIndex != -1) {
                String data = uri.substring(dataIndex + 1);
                if (data != null) {
                    try {
                        binaryData = Base64.decode(data, Base64.DEFAULT);
                        if (binaryData != null && downloadDataToFile(fileName, binaryData)) {
                            success = true;
                        }
                    } catch (Exception e) {

                    }
                }
            }

            Toast.makeText(context, (success ? "Download/ipTIME 폴더에 저장되었습니다." : "다운로드에 실패하였습니다"), Toast.LENGTH_LONG).show();
        }


        /**
         * The first newline separates the file name from the payload. For example,
         * "peer.conf\n[Interface]..." saves "[Interface]..." as peer.conf. Content without a
         * newline saves nothing and shows the failure toast, while null content shows no toast.
         */
        void downloadWithOption(String content , boolean base64Decoding) {
            if (content != null) {
                boolean success = false;
                try {
                    int namePosition = content.indexOf("\n");
                    if (namePosition != -1) {
                        String filename = content.substring(0, namePosition);
                        String textData = content.substring(namePosition + 1);
                        byte[] binaryData;
                        if( base64Decoding ) {
                            binaryData = Base64.decode(textData, Base64.DEFAULT);
                        } else {
                            binaryData = textData.getBytes(StandardCharsets.UTF_8);
                        }
                        if (binaryData != null) {
                            if( downloadDataToFile(filename, binaryData) ) {
                                success = true;
                            }
                        }
                    }
                } catch (Exception e) {

                }

                Toast.makeText(context, (success ? "Download/ipTIME 폴더에 저장되었습니다." : "다운로드에 실패하였습니다"), Toast.LENGTH_LONG).show();
            }
        }
        /**
         * Works in two calls. "filename:NAME" from the link hook stores the name, adding ".txt"
         * when it has no dot, so "report" becomes "report.txt". The next call, a data: URL from
         * downloadBlobFile, has its Base64 payload after the first comma decoded and saved under
         * that name. The name is cleared after every payload call, whatever the result.
         */
        @JavascriptInterface
        public void easymesh_traffic(String content) {
            if (content.startsWith("filename:")) {
                String filename = content.replace("filename:", "");
                if (filename.contains(".") == false) {
                    filename += ".txt";
                }
                easyMeshTrafficFilename = filename;
            } else {
                String filename = easyMeshTrafficFilename;
                boolean success = false;
                if (filename != null && !easyMeshTrafficFilename.isEmpty() && content.startsWith("data:")) {
                    int dataIndex = content.indexOf(",");
                    byte[] binaryData = null;

                    if (dataIndex != -1) {
                        String data = content.substring(dataIndex + 1);
                        if (data != null) {
                            try {
                                binaryData = Base64.decode(data, Base64.DEFAULT);
                                if (binaryData != null && downloadDataToFile(easyMeshTrafficFilename, binaryData)) {
                                    success = true;
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
                Toast.makeText(context, (success ? "Download/ipTIME 폴더에 저장되었습니다." : "다운로드에 실패하였습니다"), Toast.LENGTH_LONG).show();


                easyMeshTrafficFilename = null;
            }
        }
    }

    /**
     * Carries one change from notify_setting_changes. type decides which fields are set: lan_ip
     * for a LAN IP change, usr_id and usr_pw for an admin account change.
     */
    private class SettingInfo {
        public String lan_ip;
        public String usr_id;
        public String usr_pw;

        public int type;
    }

    /**
     * Updates the RouterInfo row whose serial equals Global.selectrouterinfo.DB_ID, setting id and
     * pw for an account change or ip for a LAN IP change. A new helper is opened for each call and
     * closed afterwards.
     */
    void update_info_to_db(SettingInfo info) {
        ContentValues values = new ContentValues();

        switch (info.type) {
            case CHANGE_TYPE_ADMIN_ACCOUNT:
                values.put("id", info.usr_id);
                values.put("pw", info.usr_pw);
                break;
            case CHANGE_TYPE_LAN_IP:
                values.put("ip", info.lan_ip);
                break;
            default:
                return;
        }

        DBHelper dbHelper = new DBHelper(mActivity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("RouterInfo", values, "serial=?", new String[]{Global.selectrouterinfo.DB_ID});
        db.close();
        dbHelper.close();
    }


    void backFromEasyMesh() {
        if (closePopupWebView(false))
            return;
        String url = null;

        Map<String, String> headers = new HashMap<>();
        headers.put("referer", String.format("%s%s:%s", getScheme(), Global.selectrouterinfo.ip, Global.selectrouterinfo.port));
        WebBackForwardList webViewList = mWebView.copyBackForwardList();
        if (webViewList != null) {
            int curIndex = webViewList.getCurrentIndex();
            int newIndex = curIndex - 1;
            if (newIndex >= 0) {
                WebHistoryItem backwardItem = webViewList.getItemAtIndex(newIndex);

                if (backwardItem != null) {
                    url = backwardItem.getUrl();

                }
            }
        }

        if( url == null) {
            url = getScheme() + Global.selectrouterinfo.ip + ":" + Global.selectrouterinfo.port + Global.EasymeshUrl;
        }
        mWebView.loadUrl(url, headers);
        bOutFromEasyMeshAdminPage = true;
    }


    /**
     * Fires on the main looper 5 minutes after a page starts without finishing, or 60 seconds
     * after the login popup's OK. It clears bNeedBasicLogin and then checks the activity, because
     * it may run after the activity has begun finishing. The back stack is popped through the
     * router_search entry, inclusive, only when that fragment exists.
     */
    private final Runnable timeoutHandler = new Runnable() {
        @Override
        public void run() {

            Global.bNeedBasicLogin = false;

            if( mActivity.isFinishing() || mActivity.isDestroyed() )
                return;

            Toast.makeText(mActivity, R.string.TOAST_ERROR_TIMEOUT, Toast.LENGTH_SHORT).show();

            Fragment_RouterSearch frag = (Fragment_RouterSearch) mActivity.getSupportFragmentManager().findFragmentByTag("router_search");
            if( frag != null )
            {
                mActivity.getSupportFragmentManager().popBackStack("router_search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    };

    /**
     * The popup type is parsed from the clicked view's tag, so that tag must hold the popup
     * constant as a number. Leaving the router list resets the global login flags, stops the
     * timeout, pops to before router_search and restores portrait. Login copies the two popup
     * inputs into the router info, starts a 60 s timeout, clears LoginFailed so the next challenge
     * uses the new values, and reloads.
     */
    private View.OnClickListener OKClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (Integer.parseInt(view.getTag().toString())) {
                case Constants.POPUP_YESNO_BACK_TO_THE_ROUTERLIST:
                    Global.bNeedBasicLogin = false;
                    Global.bIuxPkg = false;

                    if( mTimeout != null ) {
                        mTimeout.removeCallbacksAndMessages(null);
                    }

                    if( mActivity.isFinishing() || mActivity.isDestroyed() )
                        return;

                    Fragment_RouterSearch frag = (Fragment_RouterSearch) mActivity.getSupportFragmentManager().findFragmentByTag("router_search");
                    if( frag != null )
                    {
                        mActivity.getSupportFragmentManager().popBackStack("router_search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }

                    if (mMgrPopup != null) {
                        mMgrPopup.dismiss();
                        mMgrPopup = null;
                    }

                    mActivity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Constants.POPUP_YESNO_AUTH_BASIC_LOGIN:
                    Global.selectrouterinfo.id = Global.PopupInput1.getText().toString();
                    Global.selectrouterinfo.pw = Global.PopupInput2.getText().toString();
                    mTimeout.postDelayed(timeoutHandler, 60000);

                    if (mMgrPopup != null) {
                        if (mMgrPopup.isShowing()) {
                            mMgrPopup.dismiss();
                            mMgrPopup = null;
                        }
                    }
                    LoginFailed = false;
                    mWebView.reload();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * For the login popup, cancelling stops the timeout, clears LoginFailed and pops back through
     * router_search. For any popup type, the dialog is then dismissed and released, unless the
     * activity was already finishing.
     */
    private View.OnClickListener CancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (Integer.parseInt(view.getTag().toString())) {
                case Constants.POPUP_YESNO_AUTH_BASIC_LOGIN:
                    mTimeout.removeCallbacksAndMessages(null);

                    if( mActivity.isFinishing() || mActivity.isDestroyed() )
                        return;

                    LoginFailed = false;
                    Fragment_RouterSearch frag = (Fragment_RouterSearch) mActivity.getSupportFragmentManager().findFragmentByTag("router_search");
                    if( frag != null )
                    {
                        mActivity.getSupportFragmentManager().popBackStack("router_search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    break;
            }

            if (mMgrPopup != null) {
                mMgrPopup.dismiss();
                mMgrPopup = null;
            }
        }
    };

    /**
     * FILECHOOSER_RESULTCODE serves both the legacy openFileChooser and SelectFile. On Android
     * 4.4.0 to 4.4.2, the picked file is read in an AsyncTask, and onPostExecute calls
     * UpdateFile(type, path) in the page on the UI thread. Otherwise the Uri, or null on cancel,
     * goes to uploadMessage, which is then cleared so it is answered once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE)
        {
            String deviceOsVersion = Build.VERSION.RELEASE;
            if("4.4.0".equals(deviceOsVersion) || "4.4.1".equals(deviceOsVersion) || "4.4.2".equals(deviceOsVersion))
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    if (intent != null)
                    {
                        Uri beFile = intent.getData();
                        new AsyncTask<Uri, Void, String>() {

                            @Override
                            protected String doInBackground(Uri... uris) {

                                String mimeType =  getMimeType(uris[0]);
                                File upFile = uriToFile(uris[0]);
                                fileToString(upFile);

                                return "javascript:UpdateFile('"+mimeType+"', '"+mFilepath+"');";
                            }
                            @Override
                            protected void onPostExecute(String javascriptString) {
                                mWebView.loadUrl(javascriptString);
                            }
                        }.execute(beFile);
                    }
                }
            }
            else
            {
                if (uploadMessage != null)
                {
                    Uri result = (intent != null && resultCode == Activity.RESULT_OK) ? intent.getData() : null;
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        }
        else if( requestCode == Constants.FILECHOOSER_LOLLIPOP_REQ_CODE )
        {
            // parseResult turns the result code and intent into a Uri array, or null on cancel.
            // The callback is cleared after one answer.
            if (filePathCallbackLollipop == null) return;

            filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            filePathCallbackLollipop = null;
        }
    }
    /**
     * Returns the MIME type the content resolver reports for the Uri.
     */
    public String getMimeType( Uri uri )
    {
        ContentResolver cR = mActivity.getContentResolver();

        return cR.getType(uri);
    }
    /**
     * Uses the Uri's path component as is for the File and records it in mFilepath.
     */
    public File uriToFile(Uri uri)
    {
        String path = uri.getPath();

        File file = new File(path);
        mFilepath = path;

        return file;
    }


    /**
     * Reads the whole file into memory in 1 KB chunks and Base64-encodes it. DEFAULT inserts line
     * breaks, which are then stripped. On an IOException, it returns the value it holds at that
     * point, which is "" when the read failed.
     */
    public String fileToString( File xmlFile )
    {
        String strBytes = "";
        try (FileInputStream fin = new FileInputStream(xmlFile)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int length = 0;

            while((length = fin.read(buffer)) != -1)
            {
                baos.write(buffer,0,length);
            }

            byte[] bytes = baos.toByteArray();
            strBytes = Base64.encodeToString(bytes, Base64.DEFAULT);
            strBytes = strBytes.replace("\n","");


            baos.close();

            return strBytes;
        }catch(IOException ioe) {ioe.printStackTrace();}

        return strBytes;
    }

    /**
     * NO_WRAP keeps the result on one line, as a header value or query parameter needs. For
     * example, "id:pw" gives "aWQ6cHc=".
     */
    public static String getBase64encode(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved state finishes the activity instead of rebuilding the page here.
        if (savedInstanceState != null) {
            mActivity.finish();
            return ;
        }

        int color = getResources().getColor(R.color.color_green);
        progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        proLoadingIcon.setVisibility(View.GONE);

        mFooterber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (mMgrPopup != null) {
                    mMgrPopup.dismiss();
                    mMgrPopup = null;
                }
                mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_YESNO_BACK_TO_THE_ROUTERLIST, OKClickListener, CancelClickListener);
                mMgrPopup.show();
            }
        });

        mFooterinfo.setText(String.format(Locale.getDefault(), "접속정보: %s:%d", Global.selectrouterinfo.ip, Global.selectrouterinfo.port));

        // Created here, so the null checks in the page callbacks hold until this point.
        mTimeout = new Handler(Looper.getMainLooper());

        // In easymesh mode, the button leaves easymesh through backFromEasyMesh. Otherwise it runs
        // a jQuery call in the page that toggles its #left_panel panel.
        mOpenMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bEasyMesh) {
                    backFromEasyMesh();
                } else {
                    mWebView.loadUrl("javascript:$(\"#left_panel\").panel( \"toggle\" );");
                }
            }
        });
    }

    /**
     * Id of the last enqueued download. completeReceiver reacts only to a completion carrying this
     * id, so earlier downloads complete silently.
     */
    private long lastDownloadId = -1;
    private DownloadManager mDownloadManager = null;

    /**
     * data: URLs are ignored here. blob: URLs go to downloadBlobFile. Any other URL is queued in
     * DownloadManager into the Downloads subfolder.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (mDownloadManager == null) {
            mDownloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }

        if (url.startsWith("data:")) {

            return;
        } else if (url.startsWith("blob:")) {
            downloadBlobFile(url);
        } else {
            Uri uri = Uri.parse(url);
            String filename = uri.getLastPathSegment();
            // Content-Disposition wins over the last path segment. For example, 'attachment;
            // filename="cfg.bin"; size=10' gives "cfg.bin": 9 skips "filename=", the text is cut
            // at the first ";", and the quotes are stripped.
            int idx = contentDisposition == null ? -1 : contentDisposition.toLowerCase().indexOf("filename=");
            if (idx >= 0) {
                idx += 9;
                filename = contentDisposition.substring(idx).split(";")[0].replace("\"", "").trim();
            }
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(filename);
            request.setDescription(url);
            request.setMimeType("text/html");

            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String fDir = path.getPath() + "/ipTIME";

            File downloadDirectory = new File(fDir);
            if (!downloadDirectory.exists()) {
                downloadDirectory.mkdirs();
            }

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ipTIME/" + filename);

            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();

            // Cookies are flushed before they are copied into the request headers below.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }

            // The session cookie and the Basic Authorization header are attached only when the
            // download host equals the current page host and the router ip. If either host is
            // null, sameHost stays true and only the router check applies. Every request gets a
            // Referer equal to its own URL.
            boolean sameHost = true;
            String webViewHost = Uri.parse(mWebView.getUrl()).getHost();
            String packetHost = uri.getHost();

            if (webViewHost != null && packetHost != null) {
                sameHost = webViewHost.equalsIgnoreCase(packetHost);
            }

            if (sameHost && isRouterHost(url)) {
                request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
                request.addRequestHeader("Authorization", "Basic " + Fragment_WebView.getBase64encode(Global.selectrouterinfo.id + ":" + Global.selectrouterinfo.pw));
            }

            request.addRequestHeader("Referer", url);

            lastDownloadId = mDownloadManager.enqueue(request);
        }
    }
};
    /**
     * Ignores broadcasts once the activity is finishing, as well as those for other ids.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }

            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (lastDownloadId == downloadId) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = mDownloadManager.query(query);

                // A cancelled download has its row removed, so an empty cursor counts as failure.
                // Otherwise the status column decides between the success and failure toasts.
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // 취소되어 기록이 지워졌으면 실패
                int status = c.getCount() > 0 ? c.getInt(columnIndex) : DownloadManager.STATUS_FAILED;

                c.close();

                Toast.makeText(context, (status == DownloadManager.STATUS_SUCCESSFUL ? "Download/ipTIME 폴더에 저장되었습니다." : "다운로드에 실패하였습니다."), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Collects what addFragmentForResponse needs. The two-argument constructor marks the open as
     * manual, and the three-argument one does not.
     */
    public static class Opener {
        protected final BaseActivity activity;
        protected final Fragment target;
        protected Bundle args;
        protected boolean manual;

        public Opener(BaseActivity activity, Fragment target) {
            this(activity, target, null);
            manual = true;
        }

        public Opener(BaseActivity activity, Fragment target, Bundle args) {
            this.activity = activity;
            this.target = target;
            this.args = args;
            this.manual = false;
        }

        /**
         * Creates a Bundle when none was given and stores the manual flag in it. Nothing is added
         * when activity or target is null. The container R.id.content, this class's name, the
         * "goto_webview" tag and the target's tag are passed on.
         */
        public void commit() {
            if (this.args == null) {
                this.args = new Bundle();
            }
            this.args.putBoolean("manual", this.manual);
            if (this.activity != null && this.target != null) {
                this.activity.addFragmentForResponse(this.target,R.id.content, Fragment_WebView.class.getName(),"goto_webview", this.target.getTag(), 0, this.args, false);
            }
        }
    }
}
