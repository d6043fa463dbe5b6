package com.torrorex.iuxlauncher.iux_launcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torrorex.iuxlauncher.R;
import com.torrorex.iuxlauncher.iux_launcher_util.BaseActivity;
import com.torrorex.iuxlauncher.iux_launcher_util.HttpRequestHelper;
import com.torrorex.iuxlauncher.iux_launcher_util.MgrPopup;
import com.torrorex.iuxlauncher.iux_launcher_util.Global;
import com.torrorex.iuxlauncher.iux_launcher_util.Constants;

import java.io.File;

/**
 * 펌웨어 업그레이드: 최신 펌웨어를 받아 공유기에 올리고, 공유기가 다시 시작하기를 기다린다.
 */
public class Fragment_Upgrade extends Fragment implements BaseActivity.OnBackPressedListener {

    protected BaseActivity mActivity;
    protected MgrPopup mMgrPopup;
    protected Handler m_Handler = new Handler();

    public static class Opener {
        protected final BaseActivity activity;
        protected final Fragment target;
        protected Bundle args;

        public Opener(BaseActivity activity, Fragment target, Bundle args) {
            this.activity = activity;
            this.target = target;
            this.args = args;
        }

        public void commit() {
            if (args == null)
                args = new Bundle();
            if (activity != null && target != null)
                activity.addFragmentForResponse(target, R.id.content, Fragment_Upgrade.class.getName(), "router_upgrade", target.getTag(), 0, args, true);
        }
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onBackPressed(BaseActivity activity) {
        returnToRouterList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade, container, false);

        View sub_titlebar = view.findViewById(R.id.sub_titlebar);
        ((TextView) sub_titlebar.findViewById(R.id.textView_SubTitleBar_title)).setText(R.string.UPGRADE_TEXT_SUBTITLE);
        sub_titlebar.findViewById(R.id.progressBar_NowLoading).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.textView_Upgrade_Router)).setText(Global.selectrouterinfo.model + " (" + Global.selectrouterinfo.ip + ")");
        ((TextView) view.findViewById(R.id.textView_Upgrade_Current)).setText(getString(R.string.UPGRADE_TEXT_CURRENT, Global.selectrouterinfo.CurrentVersion));
        ((TextView) view.findViewById(R.id.textView_Upgrade_Last)).setText(getString(R.string.UPGRADE_TEXT_LAST, Global.selectrouterinfo.LastVersion));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            mActivity.finish();
            return;
        }

        // 앱 저장 공간 확인
        Global.targetDirectory = mActivity.getFilesDir().getPath();
        if (new StatFs(Global.targetDirectory).getAvailableBytes() < Constants.VALUE_MIN_FREE_SPACE) {
            showPopup(Constants.POPUP_CONFIRM_ERROR_NOT_ENOUGH_SPACE);
            return;
        }

        showPopup(Constants.POPUP_LOADING_READY_FOR_UPGRADE);
        new Thread(mGetFirmware).start();
    }

    // 최신 펌웨어를 앱 저장 공간으로 받는다
    private final Runnable mGetFirmware = new Runnable() {
        @Override
        public void run() {
            Global.fileName = Global.selectrouterinfo.Alias + ".bin";
            Global.firmware = new File(Global.targetDirectory, Global.fileName);
            boolean received = false;
            try {
                received = new HttpRequestHelper(null, "download.vendor.example", 80, "online_upgrade/" + Global.fileName, false).download(Global.firmware);
            } catch (Exception ignore) {
            }
            if (!received) {
                postPopup(Constants.POPUP_CONFIRM_ERROR_DOWNLOAD_FAILED);
                return;
            }
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    showPopup(Constants.POPUP_LOADING_START_UPGRADE);
                    new Thread(mSendFirmware).start();
                }
            });
        }
    };

    // 공유기에 올리고 (진행률은 Global.LoadingMsg), 다시 시작해 응답할 때까지 기다린다
    private final Runnable mSendFirmware = new Runnable() {
        @Override
        public void run() {
            try {
                String basicAuth = "Basic " + Fragment_WebView.getBase64encode(Global.selectrouterinfo.id + ":" + Global.selectrouterinfo.pw);
                if (routerRequest("login/upgrade.cgi").send("Authorization", basicAuth, Global.firmware, Global.LoadingMsg) == null) {
                    postPopup(Constants.POPUP_CONFIRM_ERROR_UPLOAD_FAILED);
                    return;
                }
            } catch (Exception e) {
                postPopup(Constants.POPUP_CONFIRM_ERROR_CONNETION_FAILED);
                return;
            } finally {
                Global.firmware.delete();
            }

            Global.RebootTime = 180; // 초
            long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < Global.RebootTime * 1000) {
                try {
                    Thread.sleep(1000);
                    String version = routerRequest("version").send(null, null, null, null);
                    if (version != null) {
                        Global.selectrouterinfo.CurrentVersion = Double.valueOf(version);
                        postPopup(Constants.POPUP_CONFIRM_UPGRADE_COMPLETED);
                        return;
                    }
                } catch (Exception ignore) {
                }
            }
            postPopup(Constants.POPUP_CONFIRM_ERROR_CONNETION_FAILED);
        }
    };

    private HttpRequestHelper routerRequest(String path) {
        return new HttpRequestHelper(null, Global.selectrouterinfo.ip, Global.selectrouterinfo.port, path, Global.selectrouterinfo.useHttps);
    }

    private void postPopup(final int type) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                showPopup(type);
            }
        });
    }

    private void showPopup(int type) {
        if (mMgrPopup != null) {
            mMgrPopup.dismiss();
            mMgrPopup = null;
        }
        if (mActivity.isFinishing() || mActivity.isDestroyed())
            return;
        mMgrPopup = new MgrPopup(mActivity, type, CancelClickListener);
        mMgrPopup.show();
    }

    // 완료, 오류 팝업의 확인: 공유기 목록으로
    private View.OnClickListener CancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMgrPopup != null) {
                mMgrPopup.dismiss();
                mMgrPopup = null;
            }
            returnToRouterList();
        }
    };

    private void returnToRouterList() {
        if (mActivity.getSupportFragmentManager().findFragmentByTag("router_search") != null)
            mActivity.getSupportFragmentManager().popBackStack("router_search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
