package com.torrorex.iuxlauncher.iux_launcher_util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorex.iuxlauncher.R;

public class MgrPopup extends Dialog {		
    private int Type;
	private View.OnClickListener mOKClickListener;
	private View.OnClickListener mCancelClickListener;
	protected TextView Popup_Title;
	protected TextView Popup_Msg1;
	protected TextView Popup_Msg2;
	protected Button Button_OK;
	protected Button Button_Cancel;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   
	   WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams() ;
	   layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; 	   
	   layoutParams.dimAmount = 0.5f; 
	   getWindow().setAttributes(layoutParams);
	   
	   // The popup type decides which layout is inflated
	   switch(Type)
	   {
       case 1:
       case 2:
       case 3:
       case 5:
       case 6:
       case 101:
       case 102:
       case 103:
       case 104:
       case 105:
       case 106:
       case 107:
       case 108:
       case 109:
       case 110:
       case 115:
       case 200:
       case 202:
			setContentView(R.layout.alertdialog_default);
			Popup_Title = (TextView)findViewById(R.id.textView_Popup_title);
			Popup_Msg1 = (TextView)findViewById(R.id.textView_Popup_msg1);
			Popup_Msg2 = (TextView)findViewById(R.id.textView_Popup_msg2);		
	   		Button_OK = (Button)findViewById(R.id.button_Popup_OK);
	   		Button_Cancel = (Button)findViewById(R.id.button_Popup_Cancel);	
	   		setLayout();
	   		break;
	   case 7:
	   case 8:
	   case 99:
	   case 100:
       	setContentView(R.layout.alertdialog_loading);
       	Popup_Msg1 = (TextView)findViewById(R.id.textView_Popup_msg1);
       	Popup_Msg2 = (TextView)findViewById(R.id.textView_Popup_msg2);
       	setLayout();
       	break;
	   case 4:
			setContentView(R.layout.alertdialog_auth);
			Button_OK = (Button)findViewById(R.id.button_Popup_OK);
			Button_Cancel = (Button)findViewById(R.id.button_Popup_Cancel);	
			Global.PopupInput1 =  (EditText)findViewById(R.id.editTextInputID);
			Global.PopupInput2 =  (EditText)findViewById(R.id.editTextInputPW);
			setLayout();
       	break;
	   case 9:
		   setContentView(R.layout.alertdialog_loading);
	   	   Global.LoadingMsg = (TextView)findViewById(R.id.TextView_LoadingMsg);
	   	   Popup_Msg1 = (TextView)findViewById(R.id.textView_Popup_msg1);
	   	   Popup_Msg2 = (TextView)findViewById(R.id.textView_Popup_msg2);
	   	   setLayout();
		   break;
	   default:
		   setLayout();
		   break;
	   }
	}
	 
	public MgrPopup(Context context, int type, View.OnClickListener OKclickListener, View.OnClickListener CancelclickListener) {
       super(context, android.R.style.Theme_Translucent_NoTitleBar);
       Type = type;    
       this.mOKClickListener = OKclickListener;
       this.mCancelClickListener = CancelclickListener;  
       setCancelable(false);
	}
  
	public MgrPopup(Context context, int type, View.OnClickListener CancelclickListener) {
	   super(context, android.R.style.Theme_Translucent_NoTitleBar);
	   Type = type;    
	   this.mCancelClickListener = CancelclickListener;  
	   setCancelable(false);
	}
	
	public MgrPopup(Context context, int type) {
	   super(context, android.R.style.Theme_Translucent_NoTitleBar);
       Type = type;    
	   setCancelable(false);
	}
	 
	private void setLayout()
	{
	   switch(Type)
	   {
       case 1:
    	   Button_OK.setOnClickListener(mOKClickListener);
    	   Button_OK.setText(R.string.ALERT_BUTTON_YES);
    	   Button_OK.setTag(1);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_NO);
    	   Button_Cancel.setTag(1);
     	   Popup_Title.setText(R.string.ALERT_TITLE_NOFITICATION);
     	   Popup_Msg1.setText(R.string.ALERT_TEXT_NO_SUPPORT_IUX1);
     	   Popup_Msg2.setText(R.string.ALERT_TEXT_NO_SUPPORT_IUX2);
           break;
       case 2:
    	   Button_OK.setOnClickListener(mOKClickListener);
    	   Button_OK.setText(R.string.ALERT_BUTTON_YES);
    	   Button_OK.setTag(2);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_NO);
    	   Button_Cancel.setTag(2);
     	   Popup_Title.setText(R.string.ALERT_TITLE_NOFITICATION);
     	   Popup_Msg1.setText(R.string.ALERT_TEXT_DELROUTER_CONFIRM1);
     	   Popup_Msg2.setText(R.string.ALERT_TEXT_DELROUTER_CONFIRM2);
           break;
       case 115:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_ERROR_NOT_ENOUGH_SPACE1);
     	   Popup_Msg2.setText(R.string.ALERT_ERROR_NOT_ENOUGH_SPACE2);
		    break;
       case 200:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.POPUP_ERROR_PKG_DOWNLOAD_FAILED1);
     	   Popup_Msg2.setText(R.string.POPUP_ERROR_PKG_DOWNLOAD_FAILED2);
		    break;
       case 202:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.POPUP_ERROR_PKG_INSTALL_FAILED1);
     	   Popup_Msg2.setText(R.string.POPUP_ERROR_PKG_INSTALL_FAILED2);
		    break;
       case 3:
    	   Button_OK.setOnClickListener(mOKClickListener);
    	   Button_OK.setText(R.string.ALERT_BUTTON_YES);
    	   Button_OK.setTag(3);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_NO);
    	   Button_Cancel.setTag(3);
     	   Popup_Title.setText(R.string.ALERT_TITLE_NOFITICATION);
     	   Popup_Msg1.setText(R.string.ALERT_WEBVIEW_RETURN_TO_ROUTERLIST1);
     	   Popup_Msg2.setText(R.string.ALERT_WEBVIEW_RETURN_TO_ROUTERLIST2);
           break;
       case 4:
    	   Button_OK.setOnClickListener(mOKClickListener);
    	   Button_OK.setTag(4);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setTag(4);
           break;
       case 5:
    	   Button_OK.setOnClickListener(mOKClickListener);
    	   Button_OK.setText(R.string.ALERT_BUTTON_UPGRADE);
    	   Button_OK.setTag(5);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_STOP);
    	   Button_Cancel.setTag(5);
     	   Popup_Title.setText(R.string.ALERT_TITLE_NOFITICATION);
     	   Popup_Msg1.setText(R.string.ALERT_NEED_TO_FRIM_UPGRADE1);
     	   Popup_Msg2.setText(R.string.ALERT_NEED_TO_FRIM_UPGRADE2);
   		   break;
       case 7:
     	   Popup_Msg1.setText(R.string.ALERT_GET_FIRMWAREINFO);
     	   Popup_Msg2.setVisibility(View.GONE);
   		   break;
       case 99:
    	   Popup_Msg1.setText(R.string.ALERT_GET_LOGININFO);
    	   Popup_Msg2.setVisibility(View.GONE);
		   break;
       case 102:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_ERROR_NO_RESPONSE1);
     	   Popup_Msg2.setText(R.string.ALERT_ERROR_NO_RESPONSE2);
   		   break;
       case 103:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_ERROR_NEED_REBOOT1);
     	   Popup_Msg2.setText(R.string.ALERT_ERROR_NEED_REBOOT2);
   		   break;
       case 104:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_ERROR_LASTFRIM_NOT_FOUND1);
     	   Popup_Msg2.setText(R.string.ALERT_ERROR_LASTFRIM_NOT_FOUND2);
   		   break;
   	   case 105:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_ERROR_ALREADY_EXIST_NAME1);
     	   Popup_Msg2.setText(R.string.ALERT_ERROR_ALREADY_EXIST_NAME2);
		   break;
       case 106:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_ERROR_LOGIN_FAILED1);
     	   Popup_Msg2.setText(R.string.ALERT_ERROR_LOGIN_FAILED2);
		    break;
       case 100:
    	   Popup_Msg1.setText(R.string.ALERT_SAVE_ROUTER_ORDER);
    	   Popup_Msg2.setVisibility(View.GONE);
		    break;
       case 8:
    	   Popup_Msg1.setText(R.string.ALERT_READY_FOR_UPGRADE);
    	   Popup_Msg2.setVisibility(View.GONE);
           break;
       case 101:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_SAVE_FAILED_NO_IUX1);
     	   Popup_Msg2.setText(R.string.ALERT_SAVE_FAILED_NO_IUX2);
		    break;
       case 107:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.POPUP_ERROR_DOWNLOAD_FAILED1);
     	   Popup_Msg2.setText(R.string.POPUP_ERROR_DOWNLOAD_FAILED2);
		    break;
       case 108:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.POPUP_ERROR_UPLOAD_FAILED1);
     	   Popup_Msg2.setText(R.string.POPUP_ERROR_UPLOAD_FAILED2);
		    break;
       case 109:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.POPUP_ERROR_CONNETION_FAILED1);
     	   Popup_Msg2.setText(R.string.POPUP_ERROR_CONNETION_FAILED2);
		    break;
       case 9:
    	   Global.LoadingMsg.setVisibility(View.VISIBLE);
    	   Popup_Msg1.setText(R.string.ALERT_START_UPGRADE1);
     	   Popup_Msg2.setText(R.string.ALERT_START_UPGRADE2);      
         break;   
       case 110:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Button_Cancel.setTag(110);
     	   Popup_Title.setText(R.string.ALERT_TITLE_NOFITICATION);
     	   Popup_Msg1.setText(R.string.ALERT_UPGRADE_COMPLETED1);
     	   Popup_Msg2.setText(R.string.ALERT_UPGRADE_COMPLETED2);
         break;   
       case 6:
    	   Button_OK.setOnClickListener(mOKClickListener);
    	   Button_OK.setText(R.string.ALERT_BUTTON_YES);
    	   Button_OK.setTag(6);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_NO);
    	   Button_Cancel.setTag(6);
     	   Popup_Title.setText(R.string.ALERT_TITLE_NOFITICATION);
     	   Popup_Msg1.setText(R.string.ALERT_SUPPORT_MOBILE_MANAGER_NOT_YET1);
     	   Popup_Msg2.setText(R.string.ALERT_SUPPORT_MOBILE_MANAGER_NOT_YET2);
  		   break;
      }
	}
}
