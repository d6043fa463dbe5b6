/*
 * Shows a modal, translucent popup whose layout, texts, buttons and listeners all depend on one
 * integer type from Constants. A constructor stores the type and the click listeners. When the
 * dialog is first shown, onCreate dims the screen behind it, inflates one of three layouts for
 * that type and looks up the views that layout holds. It then calls setLayout, which fills those
 * same views for the same type. Some types also write views into Global static fields (the login
 * ID and password inputs and a loading message), where code outside this dialog can reach them.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torrorex.iuxlauncher.R;

public class MgrPopup extends Dialog {		
    /**
     * Popup kind, fixed at construction and read by both switches. A type gets a layout and
     * content only if it appears in both the onCreate switch and the setLayout switch.
     */
    private int Type;
	/**
	 * The OK listener is set only by the four-argument constructor, and the cancel listener only
	 * by the three- and four-argument ones; otherwise they stay null.
	 */
	private View.OnClickListener mOKClickListener;
	private View.OnClickListener mCancelClickListener;
	/**
	 * Filled in onCreate, and which of these are non-null depends on Type. Each setLayout case
	 * touches only the views its onCreate branch looked up; touching any other view would throw a
	 * NullPointerException.
	 */
	protected TextView Popup_Title;
	protected TextView Popup_Msg1;
	protected TextView Popup_Msg2;
	protected Button Button_OK;
	protected Button Button_Cancel;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   
	   // A fresh LayoutParams replaces the window's current attributes instead of editing them.
	   // What it sets is dimming behind the dialog at 0.5, halfway between no dimming (0.0) and
	   // fully dark (1.0).
	   WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams() ;
	   layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; 	   
	   layoutParams.dimAmount = 0.5f; 
	   getWindow().setAttributes(layoutParams);
	   
	   // The popup type decides which layout is inflated
	   switch(Type)
	   {
       // These yes/no and single-confirm kinds share one layout with a title, two message lines
       // and two buttons, so all five views are looked up.
       case Constants.POPUP_YESNO_NOTSUPPORT_IUX_GO_TO_WEBBROWSER:
       case Constants.POPUP_YESNO_DEL_ROUTER:
       case Constants.POPUP_YESNO_BACK_TO_THE_ROUTERLIST:
       case Constants.POPUP_YESNO_NEED_TO_FIRMWARE_UPGRADE:
       case Constants.POPUP_YESNO_SUPPORT_MOBILE_MANAGER_NOT_YET:
       case Constants.POPUP_CONFIRM_ERROR_SAVE_FAIL_NO_IUX:
       case Constants.POPUP_CONFIRM_ERROR_NO_RESPONSE:
       case Constants.POPUP_CONFIRM_ERROR_NEED_REBOOT:
       case Constants.POPUP_CONFIRM_ERROR_LAST_FRIMWARE_NOT_FOUND:
       case Constants.POPUP_CONFIRM_ERROR_ALREADY_EXISTS_NAME:
       case Constants.POPUP_CONFIRM_ERROR_LOGIN_FAILED:
       case Constants.POPUP_CONFIRM_ERROR_DOWNLOAD_FAILED:
       case Constants.POPUP_CONFIRM_ERROR_UPLOAD_FAILED:
       case Constants.POPUP_CONFIRM_ERROR_CONNETION_FAILED:
       case Constants.POPUP_CONFIRM_UPGRADE_COMPLETED:
       case Constants.POPUP_CONFIRM_ERROR_NOT_ENOUGH_SPACE:
       case Constants.POPUP_CONFIRM_ERROR_PKG_DOWNLOAD:
       case Constants.POPUP_CONFIRM_ERROR_PKG_INSTALL:
			setContentView(R.layout.alertdialog_default);
			Popup_Title = findViewById(R.id.textView_Popup_title);
			Popup_Msg1 = findViewById(R.id.textView_Popup_msg1);
			Popup_Msg2 = findViewById(R.id.textView_Popup_msg2);		
	   		Button_OK = findViewById(R.id.button_Popup_OK);
	   		Button_Cancel = findViewById(R.id.button_Popup_Cancel);	
	   		setLayout();
	   		break;
	   // Progress popups have no title or buttons in this branch, so only the two message views
	   // are looked up. The setLayout cases for these types touch nothing else.
	   case Constants.POPUP_LOADING_GET_FIRMWARE_INFO:
	   case Constants.POPUP_LOADING_READY_FOR_UPGRADE:
	   case Constants.POPUP_LOADING_GET_LOGIN_INFO:
	   case Constants.POPUP_SAVING_ROUTER_ORDER:
       	setContentView(R.layout.alertdialog_loading);
       	Popup_Msg1 = findViewById(R.id.textView_Popup_msg1);
       	Popup_Msg2 = findViewById(R.id.textView_Popup_msg2);
       	setLayout();
       	break;
	   // The basic-auth layout has ID and password inputs, which are stored in Global static
	   // fields rather than on this dialog. No title or message views are looked up, so those
	   // texts come from the layout itself.
	   case Constants.POPUP_YESNO_AUTH_BASIC_LOGIN:
			setContentView(R.layout.alertdialog_auth);
			Button_OK = findViewById(R.id.button_Popup_OK);
			Button_Cancel = findViewById(R.id.button_Popup_Cancel);	
			Global.PopupInput1 =  findViewById(R.id.editTextInputID);
			Global.PopupInput2 =  findViewById(R.id.editTextInputPW);
			setLayout();
       	break;
	   // This uses the loading layout and also publishes its loading message view. That view must
	   // be assigned before setLayout runs, because that case makes it visible.
	   case Constants.POPUP_LOADING_START_UPGRADE:
		   setContentView(R.layout.alertdialog_loading);
	   	   Global.LoadingMsg = findViewById(R.id.TextView_LoadingMsg);
	   	   Popup_Msg1 = findViewById(R.id.textView_Popup_msg1);
	   	   Popup_Msg2 = findViewById(R.id.textView_Popup_msg2);
	   	   setLayout();
		   break;
	   // An unlisted type inflates no layout and finds no case in setLayout, so the dialog shows
	   // no content.
	   default:
		   setLayout();
		   break;
	   }
	}
	 
	/**
	 * The dialog is only built here; onCreate, and with it all view setup, runs when the dialog is
	 * first shown. Yes/no types need this form, because they attach mOKClickListener to the OK
	 * button.
	 */
	public MgrPopup(Context context, int type, View.OnClickListener OKclickListener, View.OnClickListener CancelclickListener) {
       super(context, android.R.style.Theme_Translucent_NoTitleBar);
       Type = type;    
       this.mOKClickListener = OKclickListener;
       this.mCancelClickListener = CancelclickListener;  
       // With cancelable off, the back key and outside touches do not close the popup, so closing
       // it depends on a dismiss call elsewhere.
       setCancelable(false);
	}
  
	/**
	 * The OK listener stays null. This suits confirm kinds, which hide the OK button, and loading
	 * kinds, which have none. A yes/no type built this way gets a null OK listener.
	 */
	public MgrPopup(Context context, int type, View.OnClickListener CancelclickListener) {
	   super(context, android.R.style.Theme_Translucent_NoTitleBar);
	   Type = type;    
	   this.mCancelClickListener = CancelclickListener;  
	   setCancelable(false);
	}
	
	/**
	 * Both listeners stay null, so any buttons the layout has get null listeners. Loading kinds,
	 * whose views here include no buttons, need nothing more.
	 */
	public MgrPopup(Context context, int type) {
	   super(context, android.R.style.Theme_Translucent_NoTitleBar);
       Type = type;    
	   setCancelable(false);
	}
	 
	/**
	 * Must run after onCreate has inflated the layout for the same Type. Yes/no cases attach both
	 * listeners and tag both buttons with the type, so a listener can read the tag from the
	 * clicked View. Confirm cases hide OK and relabel Cancel as the single confirm button.
	 */
	private void setLayout()
	{
	   switch(Type)
	   {
       case Constants.POPUP_YESNO_NOTSUPPORT_IUX_GO_TO_WEBBROWSER:
    	   Button_OK.setOnClickListener(mOKClickListener);
    	   Button_OK.setText(R.string.ALERT_BUTTON_YES);
    	   Button_OK.setTag(Constants.POPUP_YESNO_NOTSUPPORT_IUX_GO_TO_WEBBROWSER);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_NO);
    	   Button_Cancel.setTag(Constants.POPUP_YESNO_NOTSUPPORT_IUX_GO_TO_WEBBROWSER);
     	   Popup_Title.setText(R.string.ALERT_TITLE_NOFITICATION);
     	   Popup_Msg1.setText(R.string.ALERT_TEXT_NO_SUPPORT_IUX1);
     	   Popup_Msg2.setText(R.string.ALERT_TEXT_NO_SUPPORT_IUX2);
           break;
       case Constants.POPUP_YESNO_DEL_ROUTER:
    	   Button_OK.setOnClickListener(mOKClickListener);
    	   Button_OK.setText(R.string.ALERT_BUTTON_YES);
    	   Button_OK.setTag(Constants.POPUP_YESNO_DEL_ROUTER);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_NO);
    	   Button_Cancel.setTag(Constants.POPUP_YESNO_DEL_ROUTER);
     	   Popup_Title.setText(R.string.ALERT_TITLE_NOFITICATION);
     	   Popup_Msg1.setText(R.string.ALERT_TEXT_DELROUTER_CONFIRM1);
     	   Popup_Msg2.setText(R.string.ALERT_TEXT_DELROUTER_CONFIRM2);
           break;
       case Constants.POPUP_CONFIRM_ERROR_NOT_ENOUGH_SPACE:
    	   // GONE removes the OK button from the layout, leaving Cancel as the only button. No tag
    	   // is set on Cancel here.
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_ERROR_NOT_ENOUGH_SPACE1);
     	   Popup_Msg2.setText(R.string.ALERT_ERROR_NOT_ENOUGH_SPACE2);
		    break;
       case Constants.POPUP_CONFIRM_ERROR_PKG_DOWNLOAD:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.POPUP_ERROR_PKG_DOWNLOAD_FAILED1);
     	   Popup_Msg2.setText(R.string.POPUP_ERROR_PKG_DOWNLOAD_FAILED2);
		    break;
       case Constants.POPUP_CONFIRM_ERROR_PKG_INSTALL:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.POPUP_ERROR_PKG_INSTALL_FAILED1);
     	   Popup_Msg2.setText(R.string.POPUP_ERROR_PKG_INSTALL_FAILED2);
		    break;
       case Constants.POPUP_YESNO_BACK_TO_THE_ROUTERLIST:
    	   Button_OK.setOnClickListener(mOKClickListener);
    	   Button_OK.setText(R.string.ALERT_BUTTON_YES);
    	   Button_OK.setTag(Constants.POPUP_YESNO_BACK_TO_THE_ROUTERLIST);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_NO);
    	   Button_Cancel.setTag(Constants.POPUP_YESNO_BACK_TO_THE_ROUTERLIST);
     	   Popup_Title.setText(R.string.ALERT_TITLE_NOFITICATION);
     	   Popup_Msg1.setText(R.string.ALERT_WEBVIEW_RETURN_TO_ROUTERLIST1);
     	   Popup_Msg2.setText(R.string.ALERT_WEBVIEW_RETURN_TO_ROUTERLIST2);
           break;
       // Only listeners and tags are set, so the button labels stay as the auth layout defines
       // them.
       case Constants.POPUP_YESNO_AUTH_BASIC_LOGIN:
    	   Button_OK.setOnClickListener(mOKClickListener);
    	   Button_OK.setTag(Constants.POPUP_YESNO_AUTH_BASIC_LOGIN);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setTag(Constants.POPUP_YESNO_AUTH_BASIC_LOGIN);
           break;
       case Constants.POPUP_YESNO_NEED_TO_FIRMWARE_UPGRADE:
    	   Button_OK.setOnClickListener(mOKClickListener);
    	   Button_OK.setText(R.string.ALERT_BUTTON_UPGRADE);
    	   Button_OK.setTag(Constants.POPUP_YESNO_NEED_TO_FIRMWARE_UPGRADE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_STOP);
    	   Button_Cancel.setTag(Constants.POPUP_YESNO_NEED_TO_FIRMWARE_UPGRADE);
     	   Popup_Title.setText(R.string.ALERT_TITLE_NOFITICATION);
     	   Popup_Msg1.setText(R.string.ALERT_NEED_TO_FRIM_UPGRADE1);
     	   Popup_Msg2.setText(R.string.ALERT_NEED_TO_FRIM_UPGRADE2);
   		   break;
       // These loading messages use one line, so the second message view is removed with GONE.
       case Constants.POPUP_LOADING_GET_FIRMWARE_INFO:
     	   Popup_Msg1.setText(R.string.ALERT_GET_FIRMWAREINFO);
     	   Popup_Msg2.setVisibility(View.GONE);
   		   break;
       case Constants.POPUP_LOADING_GET_LOGIN_INFO:
    	   Popup_Msg1.setText(R.string.ALERT_GET_LOGININFO);
    	   Popup_Msg2.setVisibility(View.GONE);
		   break;
       case Constants.POPUP_CONFIRM_ERROR_NO_RESPONSE:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_ERROR_NO_RESPONSE1);
     	   Popup_Msg2.setText(R.string.ALERT_ERROR_NO_RESPONSE2);
   		   break;
       case Constants.POPUP_CONFIRM_ERROR_NEED_REBOOT:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_ERROR_NEED_REBOOT1);
     	   Popup_Msg2.setText(R.string.ALERT_ERROR_NEED_REBOOT2);
   		   break;
       case Constants.POPUP_CONFIRM_ERROR_LAST_FRIMWARE_NOT_FOUND:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_ERROR_LASTFRIM_NOT_FOUND1);
     	   Popup_Msg2.setText(R.string.ALERT_ERROR_LASTFRIM_NOT_FOUND2);
   		   break;
   	   case Constants.POPUP_CONFIRM_ERROR_ALREADY_EXISTS_NAME:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_ERROR_ALREADY_EXIST_NAME1);
     	   Popup_Msg2.setText(R.string.ALERT_ERROR_ALREADY_EXIST_NAME2);
		   break;
       case Constants.POPUP_CONFIRM_ERROR_LOGIN_FAILED:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_ERROR_LOGIN_FAILED1);
     	   Popup_Msg2.setText(R.string.ALERT_ERROR_LOGIN_FAILED2);
		    break;
       case Constants.POPUP_SAVING_ROUTER_ORDER:
    	   Popup_Msg1.setText(R.string.ALERT_SAVE_ROUTER_ORDER);
    	   Popup_Msg2.setVisibility(View.GONE);
		    break;
       case Constants.POPUP_LOADING_READY_FOR_UPGRADE:
    	   Popup_Msg1.setText(R.string.ALERT_READY_FOR_UPGRADE);
    	   Popup_Msg2.setVisibility(View.GONE);
           break;
       case Constants.POPUP_CONFIRM_ERROR_SAVE_FAIL_NO_IUX:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.ALERT_SAVE_FAILED_NO_IUX1);
     	   Popup_Msg2.setText(R.string.ALERT_SAVE_FAILED_NO_IUX2);
		    break;
       case Constants.POPUP_CONFIRM_ERROR_DOWNLOAD_FAILED:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.POPUP_ERROR_DOWNLOAD_FAILED1);
     	   Popup_Msg2.setText(R.string.POPUP_ERROR_DOWNLOAD_FAILED2);
		    break;
       case Constants.POPUP_CONFIRM_ERROR_UPLOAD_FAILED:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.POPUP_ERROR_UPLOAD_FAILED1);
     	   Popup_Msg2.setText(R.string.POPUP_ERROR_UPLOAD_FAILED2);
		    break;
       case Constants.POPUP_CONFIRM_ERROR_CONNETION_FAILED:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   Popup_Title.setText(R.string.ALERT_TITLE_ERROR);
     	   Popup_Msg1.setText(R.string.POPUP_ERROR_CONNETION_FAILED1);
     	   Popup_Msg2.setText(R.string.POPUP_ERROR_CONNETION_FAILED2);
		    break;
       case Constants.POPUP_LOADING_START_UPGRADE:
    	   // The loading message view was looked up in the matching onCreate branch just before
    	   // this call. Here both message lines are kept and filled.
    	   Global.LoadingMsg.setVisibility(View.VISIBLE);
    	   Popup_Msg1.setText(R.string.ALERT_START_UPGRADE1);
     	   Popup_Msg2.setText(R.string.ALERT_START_UPGRADE2);      
         break;   
       case Constants.POPUP_CONFIRM_UPGRADE_COMPLETED:
    	   Button_OK.setVisibility(View.GONE);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_CONFIRM);
     	   // The only confirm case that tags its Cancel button with its type.
     	   Button_Cancel.setTag(Constants.POPUP_CONFIRM_UPGRADE_COMPLETED);
     	   Popup_Title.setText(R.string.ALERT_TITLE_NOFITICATION);
     	   Popup_Msg1.setText(R.string.ALERT_UPGRADE_COMPLETED1);
     	   Popup_Msg2.setText(R.string.ALERT_UPGRADE_COMPLETED2);
         break;   
       case Constants.POPUP_YESNO_SUPPORT_MOBILE_MANAGER_NOT_YET:
    	   Button_OK.setOnClickListener(mOKClickListener);
    	   Button_OK.setText(R.string.ALERT_BUTTON_YES);
    	   Button_OK.setTag(Constants.POPUP_YESNO_SUPPORT_MOBILE_MANAGER_NOT_YET);
    	   Button_Cancel.setOnClickListener(mCancelClickListener);
    	   Button_Cancel.setText(R.string.ALERT_BUTTON_NO);
    	   Button_Cancel.setTag(Constants.POPUP_YESNO_SUPPORT_MOBILE_MANAGER_NOT_YET);
     	   Popup_Title.setText(R.string.ALERT_TITLE_NOFITICATION);
     	   Popup_Msg1.setText(R.string.ALERT_SUPPORT_MOBILE_MANAGER_NOT_YET1);
     	   Popup_Msg2.setText(R.string.ALERT_SUPPORT_MOBILE_MANAGER_NOT_YET2);
  		   break;
      }
	}
}
