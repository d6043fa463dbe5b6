/*
 * Keeps process-wide mutable state in public static fields, so any class can read or overwrite it
 * without passing references around. The state covers the current activity, the selected router,
 * several view references, firmware file details, three EFMRouter lists and assorted flags. Only
 * the declarations give these fields values here, so each value persists until other code
 * reassigns it, and targetDirectory, fileName and DataDir stay null until set. Two model-name
 * lists close the class.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Global {
    public static BaseActivity mActivity;
    /**
     * Starts as a new EFMRouter rather than null, so code can read it before any router has been
     * chosen.
     */
    public static EFMRouter selectrouterinfo = new EFMRouter();
    public static Bitmap m_Bitmap = null;
    public static TextView LoadingMsg = null;
    public static String targetDirectory;
    public static File firmware = null;
    public static String fileName;
    public static double RebootTime = 0;
    public static LinearLayout Linearlayout_Summary = null;
    /**
     * Starts at 0 and holds whatever int code was last stored; nothing here resets it.
     */
    public static int LastError = 0;
    public static EditText PopupInput1 = null;
    public static  EditText PopupInput2 = null;
    /**
     * Defaults to the encoding name utf-8 until reassigned.
     */
    public static String CurrentEncode = "utf-8";
    public static String CurrentDHCP_IP ="0.0.0.0";
    public static String CurrentDHCP_MAC ="";
    public static String DataDir;
    /**
     * These three lists are created once when the class loads and are then shared, so clearing or
     * filling one changes it for every reader.
     */
    public static ArrayList<EFMRouter> arrUPNPRouterList = new ArrayList<>();
    public static ArrayList<EFMRouter> arrAPCPRouterList = new ArrayList<>();
    public static ArrayList<EFMRouter> arrDBRouterList = new ArrayList<>();
    public static boolean FindTargetAPCP = false;
    public static boolean ModifyRouter = false;
    public static int AddRouterCount = 0;
    /**
     * Holds only a path beginning with a slash, with no scheme or host.
     */
    public static String EasymeshUrl = "/wirelessconf/easymesh/iux.cgi";
    public static int CurrentFDownloadFileSize =0;
    public static boolean FindBetaFirmware = false;
    //for simple pkg check
    public static boolean bIuxPkg = false;
    public static boolean bIuxPkgInstalled = false;
    public static boolean bQUERY_HOSTINFO2_GET_MODEL_NAME = false;
    public static boolean bNextRouterUI = false;
    public static boolean bNeedBasicLogin = false;

    /**
     * Wrapping Arrays.asList in a new ArrayList gives a resizable list, so entries can be added or
     * removed at runtime; the list from Arrays.asList alone throws on add and remove.
     */
    public static ArrayList<String> arrPkgInstallList = new ArrayList<>(Arrays.asList("a1004",
            "a1004v",
            "a104ns",
            "a104",
            "a3004ns",
            "ew302n",
            "n702bcm",
            "n704bcm",
            "n704v3",
            "n704a3",
            "n704ns",
            "n904ns"));
    /**
     * Entries mix case ('VE' with 've', 'N104S-r1' with 'n104s') and include spaces and symbols
     * such as 'n104+'. An equals or contains check therefore matches them only exactly as stored.
     * 'a1004' appears both here and in arrPkgInstallList.
     */
    public static ArrayList<String> arrNoiUXList = new ArrayList<>(Arrays.asList("a1004",
            "Extender 11ac",
            "Extender2",
            "g1",
            "g104",
            "g104a",
            "g104be",
            "g104i",
            "g104m",
            "g204",
            "g304",
            "g501",
            "g504",
            "mini",
            "multi",
            "n1",
            "n104",
            "n104a",
            "N104S-r1",
            "N104A-r1",
            "n104i",
            "n104k",
            "N104R-KTT",
            "n104m",
            "n104+",
            "n104q",
            "n104r",
            "n104r3",
            "n104rsk",
            "n104s",
            "n104t",
            "n104v",
            "n1e",
            "n1+",
            "n2",
            "n2e",
            "n2+",
            "n3",
            "n3004",
            "n5",
            "n5004",
            "n504",
            "n5e",
            "n5r1",
            "n6004",
            "n6004m",
            "n6016",
            "n6024",
            "n604",
            "n604a",
            "n604i",
            "n604m",
            "n604+",
            "n604r",
            "n604s",
            "n604t2",
            "n604v",
            "n608",
            "n7004ns",
            "n704",
            "n704a",
            "n704m",
            "n704s",
            "n704v",
            "n8004",
            "VE",
            "Q104",
            "V108",
            "V116",
            "V124",
            "x1005",
            "x305",
            "x505",
            "q1",
            "q304",
            "q504",
            "q604",
            "t1004",
            "t1008",
            "t16000",
            "t2008",
            "t24000",
            "t3004",
            "t3008",
            "54g",
            "pro",
            "v",
            "ve",
            "iie",
            "q204",
            "v104",
            "v1016",
            "v1024",
            "v304",
            "v308",
            "v504",
            "wre1",
            "x1005",
            "x3003",
            "x3007",
            "x305",
            "x5005",
            "x5007",
            "x6003",
            "Ring-AP"
    ));
}
