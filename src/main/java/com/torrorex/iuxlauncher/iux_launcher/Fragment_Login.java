package com.torrorex.iuxlauncher.iux_launcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torrorex.iuxlauncher.R;
import com.torrorex.iuxlauncher.iux_launcher_util.BaseActivity;
import com.torrorex.iuxlauncher.iux_launcher_util.EFMRouter;
import com.torrorex.iuxlauncher.iux_launcher_util.HttpRequestHelper;
import com.torrorex.iuxlauncher.iux_launcher_util.MgrPopup;
import com.torrorex.iuxlauncher.iux_launcher_util.OnLoadFinishListener;
import com.torrorex.iuxlauncher.iux_launcher_util.Global;
import com.torrorex.iuxlauncher.iux_launcher_util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 패키지 설치 대상 공유기의 로그인: 로그인(세션 방식이면 세션 아이디를 받음), 패키지 설치 후 관리 페이지로 이동
 */
public class Fragment_Login extends Fragment implements BaseActivity.OnBackPressedListener {

    protected BaseActivity mActivity;
    protected MgrPopup mMgrPopup;
    protected Handler m_Handler = new Handler();

    protected EditText mInput_ID, mInput_PW, mInput_Captcha;
    protected ImageView mCaptcha;
    protected View mCaptchaLayout;
    protected String mCaptchaCode;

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
                activity.addFragmentForResponse(target, R.id.content, Fragment_Login.class.getName(), "router_login", target.getTag(), 0, args, true);
        }
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onBackPressed(BaseActivity activity) {
        Global.bIuxPkg = false;
        if (mActivity.getSupportFragmentManager().findFragmentByTag("router_search") != null)
            mActivity.getSupportFragmentManager().popBackStack("router_search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        View sub_titlebar = view.findViewById(R.id.sub_titlebar);
        ((TextView) sub_titlebar.findViewById(R.id.textView_SubTitleBar_title)).setText(R.string.LOGIN_TEXT_SUBTITLE);
        sub_titlebar.findViewById(R.id.progressBar_NowLoading).setVisibility(View.GONE);

        mInput_ID = view.findViewById(R.id.editText_login_id);
        mInput_PW = view.findViewById(R.id.editText_login_pw);
        mInput_Captcha = view.findViewById(R.id.editText_login_captcha);
        mCaptcha = view.findViewById(R.id.imageView_captcha);
        mCaptchaLayout = view.findViewById(R.id.layout_captcha);
        view.findViewById(R.id.Button_Login).setOnClickListener(mOnLoginClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            mActivity.finish();
            return;
        }

        mInput_ID.setText(Global.selectrouterinfo.id);
        if (isCaptcha()) {
            mCaptchaLayout.setVisibility(View.VISIBLE);
            loadCaptcha();
        }
    }

    private boolean isCaptcha() {
        return Global.selectrouterinfo.AuthType == Constants.AUTH_SESSION_CAPTCHA || Global.selectrouterinfo.AuthType == Constants.AUTH_SESSION_CAPTCHA_INIT;
    }

    private boolean isSession() {
        return isCaptcha() || Global.selectrouterinfo.AuthType == Constants.AUTH_SESSION || Global.selectrouterinfo.AuthType == Constants.AUTH_SESSION_INIT;
    }

    private void loadCaptcha() {
        mInput_Captcha.setText("");
        HttpRequestHelper loader = routerRequest("login/hostinfo.cgi");
        loader.setParam("act", "captcha");
        loader.submit(Constants.QUERY_LOGIN_GET_CAPTCHAIMG);
    }

    private HttpRequestHelper routerRequest(String path) {
        return new HttpRequestHelper(mCaptchaListener, Global.selectrouterinfo.ip, Global.selectrouterinfo.port, path, Global.selectrouterinfo.useHttps);
    }

    protected OnLoadFinishListener mCaptchaListener = new OnLoadFinishListener() {
        @Override
        public void onLoadFinish(int request_type) {
            if (request_type == Constants.QUERY_LOGIN_GET_CAPTCHAIMG && isAdded())
                mCaptcha.setImageBitmap(Global.m_Bitmap);
        }

        @Override
        public void onLoadFinish(int request_type, ArrayList<EFMRouter> eFMRouterList) {
        }

        @Override
        public void onLoadFinish(int request_type, String data) {
        }

        @Override
        public void onLoadFinish(int request_type, boolean result, String host, int port) {
        }

        @Override
        public void onLoadFail(int request_type, Exception e) {
            if (isAdded())
                showPopup(Constants.POPUP_CONFIRM_ERROR_NO_RESPONSE);
        }
    };

    private View.OnClickListener mOnLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Global.selectrouterinfo.id = mInput_ID.getText().toString();
            Global.selectrouterinfo.pw = mInput_PW.getText().toString();
            mCaptchaCode = mInput_Captcha.getText().toString();
            showPopup(Constants.POPUP_LOADING_GET_LOGIN_INFO);
            new Thread(mLoginAndInstall).start();
        }
    };

    // 로그인 -> 패키지 받기 -> 공유기에 설치 -> 관리 페이지
    private final Runnable mLoginAndInstall = new Runnable() {
        @Override
        public void run() {
            String authHeader = "Authorization";
            String authValue = "Basic " + Fragment_WebView.getBase64encode(Global.selectrouterinfo.id + ":" + Global.selectrouterinfo.pw);
            if (isSession()) {
                HttpRequestHelper login = routerRequest("login/login.cgi");
                login.setParam("username", Global.selectrouterinfo.id);
                login.setParam("passwd", Global.selectrouterinfo.pw);
                if (isCaptcha()) {
                    login.setParam("captcha_file", Global.selectrouterinfo.CaptchaFileName);
                    login.setParam("captcha_code", mCaptchaCode);
                }
                String sessionId = null;
                try {
                    sessionId = login.send(null, null, null, null);
                } catch (Exception ignore) {
                }
                if (sessionId == null || sessionId.isEmpty()) {
                    m_Handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPopup(Constants.POPUP_CONFIRM_ERROR_LOGIN_FAILED);
                            if (isCaptcha())
                                loadCaptcha();
                        }
                    });
                    return;
                }
                Global.selectrouterinfo.SessionID = sessionId;
                authHeader = "Cookie";
                authValue = "efm_session_id=" + sessionId;
            }

            File pkg = new File(mActivity.getFilesDir(), Global.selectrouterinfo.Alias + ".pkg");
            String path = String.format(Locale.US, "iux/%s_%.2f.pkg", Global.selectrouterinfo.Alias, Global.selectrouterinfo.CurrentVersion);
            boolean received = false;
            try {
                received = new HttpRequestHelper(null, "download.vendor.example", 80, path, false).download(pkg);
            } catch (Exception ignore) {
            }
            if (!received) {
                postPopup(Constants.POPUP_CONFIRM_ERROR_PKG_DOWNLOAD);
                return;
            }

            String installed = null;
            try {
                installed = routerRequest("login/iux_pkg.cgi").send(authHeader, authValue, pkg, null);
            } catch (Exception ignore) {
            }
            pkg.delete();
            if (installed == null) {
                postPopup(Constants.POPUP_CONFIRM_ERROR_PKG_INSTALL);
                return;
            }

            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMgrPopup != null) {
                        mMgrPopup.dismiss();
                        mMgrPopup = null;
                    }
                    new Fragment_WebView.Opener(mActivity, Fragment_Login.this, null).commit();
                }
            });
        }
    };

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

    private View.OnClickListener CancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMgrPopup != null) {
                mMgrPopup.dismiss();
                mMgrPopup = null;
            }
        }
    };
}
