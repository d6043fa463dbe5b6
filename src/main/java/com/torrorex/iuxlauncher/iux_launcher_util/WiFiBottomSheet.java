/*
 * Shows a bottom sheet with a Wi-Fi network name and, when a password was supplied, the password
 * and a checkbox to copy it. setData must run before the sheet is shown, because onCreateView
 * fills the views from the stored fields. onClick uses the stored activity for the clipboard, the
 * toast and the settings launch. The settings button may copy the password, then opens the system
 * Wi-Fi settings and closes the sheet; cancel only closes it.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.torrorex.iuxlauncher.R;

public class WiFiBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    TextView tv_main_desc;

    TextView tv_ssid;
    TextView tv_pw;

    LinearLayout layout_pw;
    Button btn_cancel;
    Button btn_move_wifi_settings;
    CheckBox checkbox_copy_pw;

    /**
     * True only when the password is non-null; an empty string still counts, so the password row
     * stays visible.
     */
    boolean bNeedPassword =false;
    String ssid;
    String pass;
    int mAuthType;
    BaseActivity mBase;
    public WiFiBottomSheet() {
    }

    /**
     * Only stores its arguments for onCreateView and onClick. A null Pass means there is no
     * password to show or copy.
     */
    public void setData(BaseActivity Base,String Ssid,String Pass, int authType) {
        mBase = Base;
        bNeedPassword = Pass != null;
        ssid = Ssid;
        pass = Pass;
        mAuthType = authType;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is created, for the theme to apply.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Get the content view
        View contentView = inflater.inflate(R.layout.bottomsheet_layout, container, false);
        tv_main_desc = contentView.findViewById(R.id.tv_main_desc);

        tv_ssid = contentView.findViewById(R.id.tv_ssid);

        tv_pw = contentView.findViewById(R.id.tv_pw);
        layout_pw = contentView.findViewById(R.id.layout_pw);
        btn_cancel = contentView.findViewById(R.id.btn_cancel);
        btn_move_wifi_settings = contentView.findViewById(R.id.btn_move_wifi_settings);

        checkbox_copy_pw = contentView.findViewById(R.id.checkbox_copy_pw);

        btn_cancel.setOnClickListener(this);
        btn_move_wifi_settings.setOnClickListener(this);


        tv_ssid.setText(ssid);
        // Without a password, both the row and the checkbox are hidden, so onClick never copies
        // anything.
        if(bNeedPassword==false) {
            layout_pw.setVisibility(View.GONE);
            checkbox_copy_pw.setVisibility(View.GONE);
        }else {
            // Copying defaults to on whenever a password exists.
            checkbox_copy_pw.setChecked(true);
            tv_pw.setText(pass);
        }

        // getDialog can return null when the fragment is not shown as a dialog, hence the check.
        Dialog dialog = getDialog();

        if (dialog != null) {
            // Touching outside does not dismiss the sheet; only the two buttons close it.
            dialog.setCanceledOnTouchOutside(false);
             dialog.setOnShowListener
                     (new DialogInterface.OnShowListener() {
                          @Override
                          public void onShow(DialogInterface dialog) {
                              // The sheet container is looked up by the Material library's own
                              // view id.
                              BottomSheetDialog d = (BottomSheetDialog) dialog;

                              View bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                              if (bottomSheet != null) {
                                  BottomSheetBehavior bottomSheetBehavior =
                                          BottomSheetBehavior.from(bottomSheet);
                                  // open fully expanded, without the collapsed step
                                  bottomSheetBehavior.setSkipCollapsed(true);
                                  bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                              }
                          }
                      }                            );
        }
        return contentView;


    }

    @Override
    public void onClick(View view) {

        if(view == btn_cancel) {
            dismiss();
        }else if(view == btn_move_wifi_settings) {

            // Visibility is checked as well, so a hidden but checked checkbox never triggers a
            // copy.
            if(bNeedPassword && checkbox_copy_pw.getVisibility() == View.VISIBLE && checkbox_copy_pw.isChecked())
            {
                ClipboardManager clipboard = (ClipboardManager) mBase.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is plain text labelled wifi_pass, and a short toast confirms the copy.
                ClipData clip = ClipData.newPlainText("wifi_pass", pass);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mBase.getApplicationContext(), "무선 네트워크 암호가 복사되었습니다.", Toast.LENGTH_SHORT).show();

            }
            Intent intent = new Intent();

            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
            // The activity is started from the stored activity before the sheet closes.
            mBase.startActivity(intent);
            dismiss();
        }
    }

}
