/*
 * Holds the app's shared codes as compile-time constants: query identifiers, authentication modes,
 * popup identifiers, support levels, check-list keys and size thresholds. All of them are static
 * final primitives or strings, so Java inlines their values into any class that reads them, and
 * changing a value means rebuilding those classes too.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

public class Constants
{
    /**
     * Query codes are all distinct across this block and the two below it (1–4, 6–9, 21, 77, 99,
     * 777, 7757, 7778), so a new one needs an unused value; 5 is the only gap between 1 and 9.
     */
    public static final int QUERY_CHECK_USE_APCPSEARCH = 1;
    public static final int QUERY_APCPSEARCH = 2;
    public static final int QUERY_GET_FIRMWARE_ALIAS_STRING = 3;
    public static final int QUERY_CHECK_ROUTER_VERSION =  4;
    public static final int QUERY_HOSTINFO_AUTH = 7;
    public static final int QUERY_LOGIN_GET_CAPTCHAIMG = 8;
    public static final int QUERY_GET_NOIUXLIST = 9;
    public static final int QUERY_GET_PACKAGE_INSTALLLIST = 99;
    public static final int QUERY_HOSTINFO_AUTH2 = 7757;
    public static final int QUERY_HOSTINFO2 = 77;
    public static final int QUERY_HOSTINFO2_GET_MODEL_NAME = 777;
    public static final int QUERY_HOSTINFO2_GET_ADD_MAINROUTER = 7778;



    public static final int QUERY_NEW_FIRMWARE_VERSION_CHECK = 6;
    public static final int QUERY_ERROR_CONNECTION = 21;
    /**
     * The AUTH_ codes run 1 to 6 with no gaps, with the three _INIT variants at 4–6 after the base
     * modes at 1–3.
     */
    public static final int AUTH_BASIC = 1;
    public static final int AUTH_SESSION = 2;
    public static final int AUTH_SESSION_CAPTCHA = 3;
    public static final int AUTH_SESSION_CAPTCHA_INIT = 4;
    public static final int AUTH_SESSION_INIT = 5;
    public static final int AUTH_BASIC_INIT = 6;
    public static final int DEFAULT_TIMEOUT = 15000;
    public static final int FILECHOOSER_LOLLIPOP_REQ_CODE = 2002;
    /**
     * NOIUX and PKG reuse 1 and 2, the same numbers as AUTH_BASIC, AUTH_SESSION and two query
     * codes, so these groups cannot be told apart by value alone.
     */
    public static final int NOIUX = 1;
    public static final int PKG = 2;
    /**
     * The support levels rise 0, 1, 2.
     */
    public static final int IUXSUPPORT_IMPOSSIBLE = 0;
    public static final int IUXSUPPORT_POSSIBLE = 1;
    public static final int IUXSUPPORT_NEEDTOUPGRADE = 2;

    public static final String CheckListKey_noniux = "iUXCheckListKey_noiux";
    public static final String CheckListKey_pkg = "iUXCheckListKey_pkg";

    /**
     * All popup codes share one numeric space: initialize 0, yes/no 1–6, loading 7–9, 99 and 100,
     * confirm 101–110, 115, 200 and 202. None of them collide, so a new popup code must take a
     * number not already listed.
     */
    public static final int POPUP_INITIALIZE = 0;
    public static final int POPUP_CONFIRM_ERROR_SAVE_FAIL_NO_IUX = 101;
    public static final int POPUP_CONFIRM_ERROR_NO_RESPONSE = 102;
    public static final int POPUP_CONFIRM_ERROR_NEED_REBOOT = 103;
    public static final int POPUP_CONFIRM_ERROR_LAST_FRIMWARE_NOT_FOUND = 104;
    public static final int POPUP_CONFIRM_ERROR_ALREADY_EXISTS_NAME = 105;
    public static final int POPUP_CONFIRM_ERROR_LOGIN_FAILED = 106;
    public static final int POPUP_CONFIRM_ERROR_DOWNLOAD_FAILED = 107;
    public static final int POPUP_CONFIRM_ERROR_UPLOAD_FAILED = 108;
    public static final int POPUP_CONFIRM_ERROR_CONNETION_FAILED = 109;
    public static final int POPUP_CONFIRM_UPGRADE_COMPLETED = 110;
    public static final int POPUP_CONFIRM_ERROR_NOT_ENOUGH_SPACE = 115;
    public static final int POPUP_CONFIRM_ERROR_PKG_DOWNLOAD = 200;
    public static final int POPUP_CONFIRM_ERROR_PKG_INSTALL = 202;
    public static final int POPUP_YESNO_NOTSUPPORT_IUX_GO_TO_WEBBROWSER = 1;
    public static final int POPUP_YESNO_DEL_ROUTER = 2;
    public static final int POPUP_YESNO_BACK_TO_THE_ROUTERLIST = 3;
    public static final int POPUP_YESNO_AUTH_BASIC_LOGIN = 4;
    public static final int POPUP_YESNO_NEED_TO_FIRMWARE_UPGRADE = 5;
    public static final int POPUP_YESNO_SUPPORT_MOBILE_MANAGER_NOT_YET = 6;
    public static final int POPUP_SAVING_ROUTER_ORDER = 100;
    public static final int POPUP_LOADING_GET_LOGIN_INFO  = 99;

    public static final int  POPUP_LOADING_GET_FIRMWARE_INFO = 7;
    public static final int  POPUP_LOADING_READY_FOR_UPGRADE = 8;
    public static final int POPUP_LOADING_START_UPGRADE = 9;
    /**
     * 1048576 is 1024×1024, and the large value 8388608 is eight times that. The minimum free
     * space value 51200000 is 48.828125 times 1024×1024, so it is not a whole multiple.
     */
    public static final int VALUE_FIRMWARE_SIZE_SMALL = 1048576;
    public static final int VALUE_FIRMWARE_SIZE_LARGE = 8388608;
    public static final int VALUE_MIN_FREE_SPACE = 51200000;
}
