/*
 * Shows a form for adding a new router record, or editing and deleting an existing one, driven by
 * the shared Global.selectrouterinfo object and the Global.ModifyRouter flag. onActivityCreated
 * fills the fields from that object. A TextWatcher then re-runs updateIndicators on every edit,
 * which checks the five fields against patterns and enables the add button only when all of them
 * pass. Pressing the button copies the fields back into Global.selectrouterinfo and either updates
 * the RouterInfo row whose serial equals DB_ID or inserts a new row through commitSave; deletion
 * goes through a yes/no popup. After a successful save or delete the target fragment is told to
 * reload and the back stack is popped through the "router_search" entry.
 */
package com.torrorex.iuxlauncher.iux_launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torrorex.iuxlauncher.R;
import com.torrorex.iuxlauncher.iux_launcher_util.BaseActivity;
import com.torrorex.iuxlauncher.iux_launcher_util.DBHelper;
import com.torrorex.iuxlauncher.iux_launcher_util.EFMRouter;
import com.torrorex.iuxlauncher.iux_launcher_util.MgrPopup;
import com.torrorex.iuxlauncher.iux_launcher_util.OnLoadFinishListener;
import com.torrorex.iuxlauncher.iux_launcher_util.Global;
import com.torrorex.iuxlauncher.iux_launcher_util.Constants;

import java.util.ArrayList;

public class Fragment_AddRouter extends Fragment implements BaseActivity.OnBackPressedListener {

    /**
     * Number of the five fields that currently match their pattern; it is reset and recounted by
     * each updateIndicators call, and only a count of 5 enables the add button.
     */
    protected int OKCount = 0;
    protected boolean useHttps;

    protected EditText mInput_Desc, mInput_IP, mInput_Port, mInput_ID, mInput_PW;
    protected ImageView mIndicatorDesc, mIndicatorIP, mIndicatorPort, mIndicatorID, mIndicatorPW;
    protected CheckBox mCheck_Port, mCheck_PW;
    protected Button mBTN_ADDRouter, mBTN_Closed, mBTN_DELRouter;

    protected ScrollView mScrollview;
    protected TextView TextView_SubViewTitle;
    protected ProgressBar NowLoading;

    protected MgrPopup mMgrPopup;
    /**
     * Shared by the port and password checkboxes, which it tells apart by view id.
     */
    protected CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.checkBox_port:
                    // Checked means "use the default port": the field is forced to 80 or 443 to
                    // match useHttps and locked, so the radio listener can keep rewriting it.
                    // Unchecking restores the port held in Global.selectrouterinfo, not any value
                    // the user typed earlier.
                    if (b) {
                        mInput_Port.setText(useHttps ? "443" : "80");
                        setUseableEditText(mInput_Port, false);
                    } else {
                        mInput_Port.setText(String.valueOf(Global.selectrouterinfo.port));
                        setUseableEditText(mInput_Port, true);
                    }
                    break;
                case R.id.checkBox_password:
                    // Switches between masked and plain password display and puts the cursor back
                    // at the end of the text after the switch.
                    if (!b) {
                        mInput_PW.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        mInput_PW.setSelection(mInput_PW.length());
                    } else {
                        mInput_PW.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        mInput_PW.setSelection(mInput_PW.length());
                    }
                    break;
            }
        }
    };

    protected BaseActivity mActivity;
    protected Cursor mCursor;
    protected DBHelper mDBHelper;
    /**
     * Query run again after each update and delete; its cursor is closed at once.
     */
    protected static final String SQL_SELECT_ALL = "select * from RouterInfo order by _id";

    /**
     * Callback for a router's iux support check. Only the overload with a result, host and port
     * acts, and only for requestType QUERY_CHECK_USE_APCPSEARCH; the other success overloads do
     * nothing.
     */
    protected OnLoadFinishListener mInfoFinishListener = new OnLoadFinishListener() {
        @Override
        public void onLoadFinish(int requestType) {

        }
        @Override
        public void onLoadFinish(int requestType, boolean result, String host, int port) {

            if (requestType == Constants.QUERY_CHECK_USE_APCPSEARCH) {  // iux 지원여부 체크 응답
                // 라우터의 정보를 가져오는 루틴이 컴플릿 되었을 때 실행되는 곳
                if (result) {
                    Global.selectrouterinfo.supportiux = Constants.IUXSUPPORT_POSSIBLE;
                } else {

                    Global.selectrouterinfo.supportiux = Constants.IUXSUPPORT_IMPOSSIBLE;
                }
                // On success the router is inserted as a new row with supportiux already set. On
                // failure any open popup is replaced by an error popup and nothing is saved. In
                // both cases the loading overlay is hidden.
                if (result) {
                    commitSave();
                } else {    // 예외 처리 더이상 동작시키면 안됨
                    if (mMgrPopup != null) {
                        mMgrPopup.dismiss();
                        mMgrPopup = null;
                    }
                    mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_CONFIRM_ERROR_SAVE_FAIL_NO_IUX, CancelClickListener);
                    mMgrPopup.show();
                }
                LoadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadFinish(int requestType, ArrayList<EFMRouter> resultArray) {

        }

        @Override
        public void onLoadFinish(int requestType, String stringResult) {

        }

        @Override
        public void onLoadFail(int requestType, Exception e) {
            // A load failure is handled like an unsupported router: the flag is set, the error
            // popup is shown, the overlay is hidden, and nothing is saved.
            Global.selectrouterinfo.supportiux = Constants.IUXSUPPORT_IMPOSSIBLE;
            if (mMgrPopup != null) {
                mMgrPopup.dismiss();
                mMgrPopup = null;
            }
            mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_CONFIRM_ERROR_SAVE_FAIL_NO_IUX, CancelClickListener);
            mMgrPopup.show();
            LoadingView.setVisibility(View.GONE);
        }
    };

    protected LinearLayout LoadingView;

    protected RadioGroup protocolRadioGroup;
    protected RadioButton httpsButton;
    protected ImageView mImageView_main;

    /**
     * Opens this screen over the content area on behalf of a caller fragment, which becomes the
     * target that is notified after a save or delete.
     */
    public static class Opener {
        protected final BaseActivity activity;
        protected final Fragment target;
        protected Bundle args;
        protected boolean manual;
        /**
         * Built with args, the screen counts as opened automatically (manual false); the
         * two-argument form marks it as opened by hand.
         */
        public Opener(BaseActivity activity, Fragment target, Bundle args) {
            this.activity = activity;
            this.target = target;
            this.args = args;
            this.manual = false;
        }
        public Opener(BaseActivity activity, Fragment target) {
            this(activity, target, null);
            this.manual = true;
        }


        // 커밋 메서드로 작동시킨다.
        public void commit() {
            // A missing bundle is created so the "manual" flag is always delivered; a bundle
            // passed in by the caller is written into directly.
            if (args == null)
                args = new Bundle();
            args.putBoolean("manual",  this.manual);   // 수동으로 열었는지 여부
            // With a null activity or a null target nothing is opened and no error is raised.
            if (activity != null && target != null)
                activity.addFragmentForResponse(target, R.id.content, Fragment_AddRouter.class.getName(), "router_add", target.getTag(), 0, args, true);
        }
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Cast to MainActivity, so attaching to any other host activity throws ClassCastException.
        mActivity = (MainActivity)getActivity();
    }

    @Override
    public void onBackPressed(BaseActivity activity) {
        // 라우터추가 프래그먼트에서 뒤로가기 콜백
        Fragment_RouterSearch routerSearchFragment = (Fragment_RouterSearch) mActivity.getSupportFragmentManager().findFragmentByTag("router_search");
        // Pops everything above and including the "router_search" entry, which closes both this
        // form and the search screen. If no fragment has that tag, this callback does nothing.
        if (routerSearchFragment != null)
            mActivity.getSupportFragmentManager().popBackStack("router_search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_addrouter, container, false);

        // 상단 액션 바 타이틀
        View sub_titlebar = view.findViewById(R.id.sub_titlebar);
        TextView_SubViewTitle = sub_titlebar.findViewById(R.id.textView_SubTitleBar_title);
        NowLoading = sub_titlebar.findViewById(R.id.progressBar_NowLoading);
        mInput_Desc = view.findViewById(R.id.editText_addrouter_desc);
        mIndicatorDesc = view.findViewById(R.id.ImageView_Indicator_Desc);
        mInput_IP = view.findViewById(R.id.editText_addrouter_ip);
        mIndicatorIP = view.findViewById(R.id.ImageView_Indicator_IP);
        mInput_Port = view.findViewById(R.id.editText_addrouter_port);
        mCheck_Port = view.findViewById(R.id.checkBox_port);
        mIndicatorPort = view.findViewById(R.id.ImageView_Indicator_Port);
        mInput_ID = view.findViewById(R.id.editText_addrouter_id);
        mIndicatorID = view.findViewById(R.id.ImageView_Indicator_ID);
        mInput_PW = view.findViewById(R.id.editText_addrouter_pw);
        mCheck_PW = view.findViewById(R.id.checkBox_password);
        mIndicatorPW = view.findViewById(R.id.ImageView_Indicator_PW);
        mBTN_ADDRouter = view.findViewById(R.id.Button_AddRouter);
        mBTN_DELRouter = view.findViewById(R.id.Button_DelRouter);
        mBTN_Closed = view.findViewById(R.id.Button_Closed);
        mScrollview = view.findViewById(R.id.scrollView_mScroll);
        mImageView_main = view.findViewById(R.id.imageView_main);

        LoadingView = view.findViewById(R.id.loadingview);


        protocolRadioGroup = view.findViewById(R.id.protocolRadioGroup) ;
        httpsButton = view.findViewById(R.id.radioHttps);

        // Read before the radio listener is attached, so checking the https button here fires no
        // callback and does not rewrite the port.
        useHttps = Global.selectrouterinfo.useHttps;

        if(useHttps)
            httpsButton.setChecked(true);

        protocolRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // The port is rewritten only while the field is locked, meaning the default-port
                // box is ticked. A custom port the user typed survives a protocol change.
                switch (i)
                {
                    case R.id.radioHttp:
                        useHttps = false;
                        if (!mInput_Port.isEnabled())
                            mInput_Port.setText("80");
                        break;
                    case R.id.radioHttps:
                        useHttps = true;
                        if (!mInput_Port.isEnabled())
                            mInput_Port.setText("443");
                        break;
                }
            }
        });


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A restored instance is not rebuilt; the activity is finished instead. Every field value
        // here comes from Global.selectrouterinfo, not from the saved bundle.
        if (savedInstanceState != null) {
            mActivity.finish();
            return;
        }

        // UI 메니핑
        if (Global.ModifyRouter == true) {
            mImageView_main.setImageResource(R.drawable.router2);
            TextView_SubViewTitle.setText(R.string.ADDROUTER_TEXT_SUBTITLE_MODIFY);
            mBTN_DELRouter.setVisibility(View.VISIBLE);
            mBTN_ADDRouter.setText(R.string.ADDROUTER_BUTTON_MODIFY);
            mInput_Desc.setText(Global.selectrouterinfo.desc);

        } else {
            mImageView_main.setImageResource(R.drawable.router1);
            TextView_SubViewTitle.setText(R.string.ADDROUTER_TEXT_SUBTITLE_ADD);
            mBTN_DELRouter.setVisibility(View.GONE);
            mBTN_ADDRouter.setText(R.string.ADDROUTER_BUTTON_ADD);
            mInput_Desc.setText(Global.selectrouterinfo.model);
        }

        // 로딩과 프로그레스
        LoadingView.setVisibility(View.GONE);
        NowLoading.setVisibility(View.GONE);

        // 워딩처리
        mInput_IP.setText(Global.selectrouterinfo.ip);
        mInput_Port.setText(String.valueOf(Global.selectrouterinfo.port));
        // The default-port box is ticked only when the stored port equals the protocol's default,
        // for example https with 443 or http with 80. With https and port 80 the field stays
        // editable and shows 80.
        if ((useHttps == false && Global.selectrouterinfo.port == 80) || (useHttps == true && Global.selectrouterinfo.port == 443)) {
            mCheck_Port.setChecked(true);
            setUseableEditText(mInput_Port, false);
        } else {
            mCheck_Port.setChecked(false);
            setUseableEditText(mInput_Port, true);
        }
        // Credentials are copied only when an id is stored; with a null or empty id, the ID and
        // password fields keep their layout contents.
        if (Global.selectrouterinfo.id != null && !"".equals(Global.selectrouterinfo.id)) {
            mInput_ID.setText(String.valueOf(Global.selectrouterinfo.id));
            mInput_PW.setText(String.valueOf(Global.selectrouterinfo.pw));
        }

        // 리스너 등록
        mCheck_Port.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mCheck_PW.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mBTN_ADDRouter.setOnClickListener(mOnClickListener);
        mBTN_DELRouter.setOnClickListener(mOnClickListener);
        mBTN_Closed.setOnClickListener(mOnClickListener);

        updateIndicators();
        // 텍스트 바뀜
        mInput_Desc.addTextChangedListener(mInputWatcher);
        mInput_IP.addTextChangedListener(mInputWatcher);
        mInput_Port.addTextChangedListener(mInputWatcher);
        mInput_ID.addTextChangedListener(mInputWatcher);
        mInput_PW.addTextChangedListener(mInputWatcher);
        mInput_Desc.requestFocus();

        // 소프트 키보드 올림
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard for the focused description field as the form appears.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // The click handlers rely on this helper for every database write.
        mDBHelper = new DBHelper(mActivity);
    }

    /**
     * Each field is checked against the pattern at the same index: description of 1 to 40 listed
     * characters, address as a host name or dotted IPv4, port 0 to 65535 without leading zeros, ID
     * of 0 to 32 listed characters, and the last one for the password. Each indicator shows the ok
     * or plain icon, and the add button's enabled state and background follow the total.
     */
    protected void updateIndicators() {
        OKCount = 0;
        EditText[] texts = new EditText[]{mInput_Desc, mInput_IP, mInput_Port, mInput_ID, mInput_PW};
        ImageView[] indi = new ImageView[]{mIndicatorDesc, mIndicatorIP, mIndicatorPort, mIndicatorID, mIndicatorPW};
        String[] pattern = new String[]{"^[\\w\\.\\-_\\+= !@#\\$%\\^&*\\(\\)]{1,40}$",
                "^[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,4}?|(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$",
                "^(6553[0-5]|655[0-2]\\d|65[0-4]\\d\\d|6[0-4]\\d{3}|[1-5]\\d{4}|[1-9]\\d{0,3}|0)$",
                "^[a-zA-Z0-9\\.\\-_\\+= !@#\\$%\\^&*\\(\\)]{0,32}$", "^*.{0,32}$"};
        for (int n = 0; n < texts.length; n++) {

            // A missing view pair is skipped and not counted, so the count cannot reach 5 and the
            // button stays disabled.
            if (texts[n] == null || indi[n] == null) continue;
            // matches() requires the whole text to fit. For the port, "65535" passes while "65536"
            // and "080" fail; an empty ID passes because its pattern allows zero characters.
            if (texts[n].getText().toString().matches(pattern[n])) {
                indi[n].setImageResource(R.drawable.ic_indicator_ok);
                OKCount++;
            }
            else {
                indi[n].setImageResource(R.drawable.ic_indicator);
            }
        }

        // All five must pass. This is what lets the click handler below parse the port text
        // without a check.
        if (OKCount == 5) {
            mBTN_ADDRouter.setClickable(true);
            mBTN_ADDRouter.setEnabled(true);
            mBTN_ADDRouter.setBackgroundResource(R.drawable.button_draw);
        } else {
            mBTN_ADDRouter.setClickable(false);
            mBTN_ADDRouter.setEnabled(false);
            mBTN_ADDRouter.setBackgroundResource(R.drawable.button_disabled);
        }
    }

    // 오나링스너 메서드!
    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The keyboard is hidden before any button action runs.
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            switch (v.getId()) {
                case R.id.Button_AddRouter:

                    // The overlay is shown while the save runs; both branches hide it again on the
                    // same thread once they finish.
                    LoadingView.setVisibility(View.VISIBLE);

                    Global.selectrouterinfo.desc = mInput_Desc.getText().toString();

                    Global.selectrouterinfo.ip = mInput_IP.getText().toString();
                    // This parse cannot fail, because the button is enabled only while the port
                    // text matches the 0 to 65535 digit pattern.
                    Global.selectrouterinfo.port = Integer.valueOf(mInput_Port.getText().toString());
                    Global.selectrouterinfo.id = mInput_ID.getText().toString();
                    Global.selectrouterinfo.pw = mInput_PW.getText().toString();
                    Global.selectrouterinfo.useHttps = useHttps;
                    if (Global.ModifyRouter == true) {
                        // 라우터 정보를 수정할 때
                        try {
                            SQLiteDatabase db = mDBHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("desc", Global.selectrouterinfo.desc);

                            if (useHttps)
                                values.put("ip", "https://" + Global.selectrouterinfo.ip);
                            else
                                values.put("ip", Global.selectrouterinfo.ip);

                            values.put("port", Global.selectrouterinfo.port);
                            values.put("id", Global.selectrouterinfo.id);
                            values.put("pw", Global.selectrouterinfo.pw);
                            // Only desc, ip, port, id and pw are rewritten, in the row whose
                            // serial equals DB_ID; other columns keep their values. If no row
                            // matches, nothing changes and no exception is raised.
                            db.update("RouterInfo", values, "serial=?", new String[]{Global.selectrouterinfo.DB_ID});
                            mCursor = db.rawQuery(SQL_SELECT_ALL, null);
                            mCursor.close();
                            db.close();
                            // The reload, pop and toast happen only when a target fragment was
                            // set; otherwise the form stays open with the overlay hidden.
                            Fragment_RouterSearch routerSearchFragment = (Fragment_RouterSearch) getTargetFragment();
                            if (routerSearchFragment != null) {
                                routerSearchFragment.notifyDBUpdated();
                                mActivity.getSupportFragmentManager().popBackStack("router_search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                Toast.makeText(mActivity, R.string.TOAST_MODIFY, Toast.LENGTH_SHORT).show();
                            }
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                            Toast.makeText(mActivity, R.string.TOAST_SAVE_FAILED, Toast.LENGTH_SHORT).show();
                        }
                        LoadingView.setVisibility(View.GONE);
                    } else {
                        // 라우터 정보를 처음 추가할 때
                        commitSave();
                        LoadingView.setVisibility(View.GONE);
                    }
                    break;
                case R.id.Button_DelRouter:
                    // 버튼이 눌렸을 때 팝업창을 띄워주자.
                    mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_YESNO_DEL_ROUTER, OKClickListener, CancelClickListener);
                    mMgrPopup.show();
                    break;
                case R.id.Button_Closed:
                    // Close leaves the screen only when a target fragment exists, popping through
                    // "router_search".
                    Fragment_RouterSearch routerSearchFragment = (Fragment_RouterSearch) getTargetFragment();
                    if (routerSearchFragment != null)
                        mActivity.getSupportFragmentManager().popBackStack("router_search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
            }

        }
    };


    // 팝업 메니져
    private View.OnClickListener OKClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The clicked popup button carries the popup type as its tag. A tag that is not an
            // integer string throws NumberFormatException here.
            int tag = Integer.parseInt(v.getTag().toString());

            if (tag == Constants.POPUP_YESNO_DEL_ROUTER) {
                // 삭제 루틴
                try {
                    SQLiteDatabase db = mDBHelper.getWritableDatabase();
                    // Removes every row whose serial equals DB_ID, with the value bound as an
                    // argument rather than pasted into the SQL text.
                    db.execSQL("delete from RouterInfo where serial=?", new Object[]{Global.selectrouterinfo.DB_ID});
                    // 커서를 리플레시 시켜주도록 하자.
                    mCursor = db.rawQuery(SQL_SELECT_ALL, null);
                    mCursor.close();
                    db.close();
                    // TOAST
                    Toast.makeText(mActivity, R.string.TOAST_DELETED, Toast.LENGTH_SHORT).show();
                    Fragment_RouterSearch routerSearchFragment = (Fragment_RouterSearch) getTargetFragment();
                    // The search screen reloads its list before both screens are popped; without a
                    // target fragment the form stays open after the toast.
                    if (routerSearchFragment != null) {
                        routerSearchFragment.notifyDBUpdated();
                        mActivity.getSupportFragmentManager().popBackStack("router_search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                } catch (SQLiteException e) {
                    // 삭제 실패.
                    e.printStackTrace();
                    Toast.makeText(mActivity, R.string.TOAST_SAVE_FAILED, Toast.LENGTH_SHORT).show();
                }

            }

            // 최종 종료 시점
            if (mMgrPopup != null) {
                mMgrPopup.dismiss();
                mMgrPopup = null;
            }
        }
    };

    // 팝업 닫기
    private View.OnClickListener CancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMgrPopup != null) {
                mMgrPopup.dismiss();
                mMgrPopup = null;
            }
        }
    };


    // editText 부분을 사용할 수 있도록처리한다.
    private void setUseableEditText(EditText et, boolean able) {
        // A disabled field also counts as locked for the radio listener, which checks isEnabled
        // before writing a default port.
        et.setClickable(able);
        et.setEnabled(able);
    }

    // 텍스트 워챠준다.
    protected TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit in any of the five fields re-checks all of them and refreshes the add
            // button.
            updateIndicators();
        }
    };


    // 현재 입력한 정보를 여기에서 처리하도록 한다.
    // 저장처리
    protected void commitSave() {

        // Runs the save synchronously on the calling thread; a NullPointerException that reaches
        // here shows the same failure toast as a database error.
        try {
            mSaveAndExit.run();
        } catch (NullPointerException e) {
            Toast.makeText(mActivity, R.string.TOAST_SAVE_FAILED, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Inserts a new RouterInfo row holding every field of Global.selectrouterinfo, including
     * model, name, up_ip, up_mac and supportiux, which this form does not edit.
     */
    private Runnable mSaveAndExit = new Runnable() {
        @Override
        public void run() {
            SQLiteDatabase db = null;

            try {
                db = mDBHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    // serial is the current time in milliseconds; later updates and deletes look
                    // rows up by serial through DB_ID.
                    values.put("serial", System.currentTimeMillis());
                    if(useHttps)
                        values.put("ip", "https://"+Global.selectrouterinfo.ip);
                    else
                        values.put("ip", Global.selectrouterinfo.ip);
                        values.put("model", Global.selectrouterinfo.model);
                        values.put("name", Global.selectrouterinfo.name);
                        values.put("port", Global.selectrouterinfo.port);
                        values.put("up_ip", Global.selectrouterinfo.up_ip);
                        values.put("up_mac", Global.selectrouterinfo.up_mac);
                        values.put("supportiux", Global.selectrouterinfo.supportiux);
                        values.put("desc", Global.selectrouterinfo.desc);
                        values.put("id", Global.selectrouterinfo.id);
                        values.put("pw", Global.selectrouterinfo.pw);
                    db.insert("RouterInfo", null, values);
                // The success toast always shows once insert returns; going back needs a target
                // fragment, which is first told to reload from the database.
                Toast.makeText(mActivity, R.string.TOAST_SAVED, Toast.LENGTH_SHORT).show();
                Fragment_RouterSearch routerSearchFragment = (Fragment_RouterSearch) getTargetFragment();
                if (routerSearchFragment != null) {
                    routerSearchFragment.notifyDBUpdated();
                    mActivity.getSupportFragmentManager().popBackStack("router_search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } catch (Exception e) {
                Toast.makeText(mActivity, R.string.TOAST_SAVE_FAILED, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally{
                // Closed in finally, so the database handle is released on success and on failure
                // alike.
                if (db != null)
                    db.close();
            }
        }
    };

}
