/*
 * Hosts the router search screen and keeps the global lists of unsupported models and install
 * packages up to date. On first creation it stores itself in Global.mActivity, submits two HTTP
 * requests that share one listener, and adds Fragment_RouterSearch. When a request finishes, the
 * listener maps its request type to a list type. getListData then parses the JSON array kept in
 * default shared preferences into the matching Global list. Failures and the other callback
 * variants are ignored.
 */
package com.torrorex.iuxlauncher.iux_launcher;

import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torrorex.iuxlauncher.R;
import com.torrorex.iuxlauncher.iux_launcher_util.BaseActivity;
import com.torrorex.iuxlauncher.iux_launcher_util.EFMRouter;
import com.torrorex.iuxlauncher.iux_launcher_util.HttpRequestHelper;
import com.torrorex.iuxlauncher.iux_launcher_util.OnLoadFinishListener;
import com.torrorex.iuxlauncher.iux_launcher_util.Global;
import com.torrorex.iuxlauncher.iux_launcher_util.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends BaseActivity  {
    /**
     * Only the plain onLoadFinish(int) variant acts: each request constant maps to the list
     * constant getListData expects, and any other request type is ignored.
     */
    protected OnLoadFinishListener mInfoFinishListener = new OnLoadFinishListener() {
        @Override
        public void onLoadFinish(int requestType) {

            switch (requestType) {

                case Constants.QUERY_GET_PACKAGE_INSTALLLIST:
                    getListData(Constants.PKG);
                    break;
                case Constants.QUERY_GET_NOIUXLIST:
                    getListData(Constants.NOIUX);
                    break;
            }
        }

        @Override
        public void onLoadFinish(int requestType, String data) {
        }

        @Override
        public void onLoadFinish(int requestType, boolean result, String host, int port) {
        }

        // A failed request leaves the Global lists as they were.
        @Override
        public void onLoadFail(int requestType, Exception e) {

        }

        @Override
        public void onLoadFinish(int RequestID, ArrayList<EFMRouter> AddrRouters) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {  // activity recreate 방지
            finish();
        } else {
            setContentView(R.layout.activity_main);
            // Set before the requests are submitted because getListData reads shared preferences
            // through Global.mActivity.
            Global.mActivity = MainActivity.this;

            // 미지원 모델 목록과 패키지 설치 목록 요청
            {
                // Both requests share one listener and are told apart only by the request type
                // passed to submit, so the order in which they finish does not matter.
                new HttpRequestHelper(mInfoFinishListener, "download.vendor.example", 80, "noiux/products", false).submit(Constants.QUERY_GET_NOIUXLIST);
                new HttpRequestHelper(mInfoFinishListener, "download.vendor.example", 80, "iux/package_products", false).submit(Constants.QUERY_GET_PACKAGE_INSTALLLIST);
            }

            // Added straight through the fragment manager rather than through BaseActivity's
            // helpers, so it is not in BaseActivity's fragment list and its Back routing never
            // considers it.
            Fragment fr = new Fragment_RouterSearch();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.content, fr, "router_search");
            trans.commit();
        }
    }


    /**
     * Loads the stored JSON array for the given list type and replaces the matching Global list. A
     * missing entry (null), an empty array or malformed JSON leaves the existing list untouched;
     * malformed JSON only prints a stack trace. Example: a stored value of ["A","B"] clears the
     * list, which then holds A and B. Unknown type values do nothing.
     */
    public void getListData(int type) {

        String jsonlist = "";
        JSONArray arr = null;

        switch (type) {
            case Constants.NOIUX:
                jsonlist = PreferenceManager.getDefaultSharedPreferences(Global.mActivity).getString(Constants.CheckListKey_noniux, null);
                if (jsonlist != null) {
                    try {
                        arr = new JSONArray(jsonlist);
                        // Clearing only when the array has items keeps the previous list if the
                        // stored array is empty.
                        if (arr.length() > 0) {
                            Global.arrNoiUXList.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                String str = arr.optString(i);
                                Global.arrNoiUXList.add(str);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case Constants.PKG:
                jsonlist = PreferenceManager.getDefaultSharedPreferences(Global.mActivity).getString(Constants.CheckListKey_pkg, null);
                if (jsonlist != null) {
                    try {
                        arr = new JSONArray(jsonlist);
                        if (arr.length() > 0) {
                            Global.arrPkgInstallList.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                String str = arr.optString(i);
                                Global.arrPkgInstallList.add(str);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


}
