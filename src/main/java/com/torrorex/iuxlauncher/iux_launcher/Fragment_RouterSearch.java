/*
 * Shows a list of routers: rows saved in a local SQLite table sit at the top, and routers found on
 * the network sit below them. A tapped router is taken through a chain of HTTP queries that ends
 * in a login, web view, upgrade, add-router or browser screen. A search runs in two steps.
 * mStartSearch reloads the saved rows, clears the old search rows and starts UPnP discovery, whose
 * callbacks fill Global.arrUPNPRouterList. mStopSearch then sends one apcpsearch query or
 * publishes that list. mInfoFinishListener receives every HTTP result, keyed by query id, and
 * sends the next request, sharing state through Global.selectrouterinfo. Global.AddRouterCount
 * marks where saved rows end, and dragging saved rows rewrites their keys on a background thread.
 */
package com.torrorex.iuxlauncher.iux_launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorex.iuxlauncher.R;
import com.torrorex.iuxlauncher.iux_launcher_util.BaseActivity;
import com.torrorex.iuxlauncher.iux_launcher_util.DBHelper;
import com.torrorex.iuxlauncher.iux_launcher_util.EFMRouter;
import com.torrorex.iuxlauncher.iux_launcher_util.HttpRequestHelper;
import com.torrorex.iuxlauncher.iux_launcher_util.ItemTouchListener;
import com.torrorex.iuxlauncher.iux_launcher_util.MgrPopup;
import com.torrorex.iuxlauncher.iux_launcher_util.NetworkType;
import com.torrorex.iuxlauncher.iux_launcher_util.OnLoadFinishListener;
import com.torrorex.iuxlauncher.iux_launcher_util.RouterBaseAdapter;
import com.torrorex.iuxlauncher.iux_launcher_util.UpnpDeviceAdded;
import com.torrorex.iuxlauncher.iux_launcher_util.UpnpDiscovery;
import com.torrorex.iuxlauncher.iux_launcher_util.Global;
import com.torrorex.iuxlauncher.iux_launcher_util.Constants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class Fragment_RouterSearch extends Fragment implements UpnpDeviceAdded, ItemTouchListener {

	/**
	 * Rows load in _id order, so the on-screen order of saved routers follows their _id values;
	 * onUpdateDB persists a drag by swapping those keys.
	 */
	protected static final String SQL_SELECT_ALL = "select * from RouterInfo order by _id";
	protected BaseActivity mActivity;
	protected DBHelper mDBHelper;
	/**
	 * Only notifyDBUpdated assigns this cursor, and that method closes it before returning.
	 */
	protected Cursor mCursor;
	protected RecyclerView mListView;
	protected View vFooter_Search;
	protected View vFooter_SearchStop;
	protected View vFooter_addmanual;
	protected View vFooter_SearchFail;
	protected View vFooter_SearchFail_WiFi;
	protected RouterBaseAdapter mAdapter;
	protected TextView subTitleText;
	protected ProgressBar subLoadingIcon;
	/**
	 * Looked up by the tag "router_search" and passed to every screen opener; most openers are
	 * skipped while it is null.
	 */
	protected Fragment_RouterSearch mMainFragment;
	/**
	 * Created with no Looper argument, so its posts run on the thread that built the fragment;
	 * search start and stop are scheduled and cancelled through it.
	 */
	protected Handler m_Handler = new Handler();
	private ItemTouchHelper mItemTouchHelper;
	/**
	 * Adapter position of the last tapped row. Later async results (the model-name and AUTH2
	 * queries) reuse it to update that row and continue the selection.
	 */
	protected int listindex;

	protected MgrPopup mMgrPopup;
	/**
	 * Non-null while a discovery instance exists. Restarting the search, the stop footer and
	 * onDestroyView stop it and null it; mStopSearch only stops it.
	 */
	UpnpDiscovery m_upnp_discover;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public Object getReturnTransition() {
		return super.getReturnTransition();
	}

	/**
	 * Drag-only callback. It records the first and last positions of one gesture in first_from and
	 * last_to, and commits the move once the gesture ends.
	 */
	public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
		private final ItemTouchListener listener;

		public ItemTouchHelperCallback(ItemTouchListener listener) {
			this.listener = listener;
		}

		/**
		 * Runs when a drag begins. The starting position is recorded here, and rows the adapter
		 * rejects get zero flags, so they cannot be picked up at all.
		 */
		@Override
		public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
			int position = viewHolder.getAbsoluteAdapterPosition();
			if (mAdapter.checkDragAndDropAvailable(position)) {
				first_from = position;
				int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
				return makeMovementFlags(dragFlags, 0); // 드래그만 허용
			}
			return 0;
		}

		/**
		 * Runs at each step of a drag. The target must also pass the adapter check, and last_to is
		 * overwritten each time, so it ends up as the final drop position.
		 */
		@Override
		public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
			int start = source.getAbsoluteAdapterPosition();
			int end = target.getAbsoluteAdapterPosition();
			if (mAdapter.checkDragAndDropAvailable(end)) {
				last_to = end;
				return listener.onItemMove(start, end);
			}
			return false;
		}

		@Override
		public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
			// 스와이프 기능 사용 안 함
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		@Override
		public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);
			// On idle with a real move, the positions are copied into locals first, because the
			// fields are reset to -1 below before the posted Runnable runs. Example: dragging row
			// 3 up to row 1 gives first_from=3 and last_to=1, which leads to onUpdateDB(3, 1).
			if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) { // 드래그 종료 시 업데이트
				if (last_to >= 0 && first_from != last_to) {
					int from = first_from;
					int to = last_to;
					m_Handler.post(new Runnable() {
						@Override
						public void run() {
							// 데이터가 변경되었으므로 UI 업데이트
							mAdapter.notifyItemRangeChanged(0, Global.AddRouterCount);
							onUpdateDB(from, to);
						}
					});
				}

				first_from = -1;
				last_to = -1;
			}
		}
	} // end class ItemTouchHelperCallback

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must be a BaseActivity, or this cast throws. It is also published to
		// Global.mActivity for other classes.
		Global.mActivity = mActivity = (BaseActivity) getActivity();
		mMainFragment = (Fragment_RouterSearch) mActivity.getSupportFragmentManager().findFragmentByTag("router_search");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending start and stop runnables are removed so they cannot touch the adapter or title
		// views after the view is gone.
		m_Handler.removeCallbacks(mStartSearch);
		m_Handler.removeCallbacks(mStopSearch);
		if (m_upnp_discover != null) {
			m_upnp_discover.stopDiscovery();
			m_upnp_discover = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the list and title views are looked up here; the adapter, footers and first search
		// are set up in onActivityCreated.
		View view = inflater.inflate(R.layout.fragment_routersearch, container, false);

		// 공유기 목록 RecyclerView
		mListView = view.findViewById(R.id.listView_router);

		// 검색 진행/완료 타이틀
		View subTitleBar = view.findViewById(R.id.sub_titlebar);
		subTitleText = subTitleBar.findViewById(R.id.textView_SubTitleBar_title);
		subLoadingIcon = subTitleBar.findViewById(R.id.progressBar_NowLoading);

		return view;
	}

	//최종 버전과 비교하여 업그레이드 하는 처리
	private View.OnClickListener OKClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer buttonType = Integer.parseInt(v.getTag().toString());

			switch (buttonType) {
				case Constants.POPUP_YESNO_NOTSUPPORT_IUX_GO_TO_WEBBROWSER:
					// Opens the router's admin page in a browser, using an http URL built from the
					// selected router's ip and port.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + Global.selectrouterinfo.ip + ":" + Global.selectrouterinfo.port));
					startActivity(intent);
					break;
				case Constants.POPUP_YESNO_NEED_TO_FIRMWARE_UPGRADE: // 최신버전이 아닌 경우 업데이트
					if (mMainFragment != null) {
						// Only reached from the upgrade-needed popup that CheckNeedToUpgrade
						// shows.
						new Fragment_Upgrade.Opener(mActivity, mMainFragment, null).commit();
					}
					break;
				case Constants.POPUP_YESNO_SUPPORT_MOBILE_MANAGER_NOT_YET:
					Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + Global.selectrouterinfo.ip + ":" + Global.selectrouterinfo.port));
					startActivity(intent3);
					break;
				default:
					break;
			}

			if (mMgrPopup != null) {
				mMgrPopup.dismiss();
				mMgrPopup = null;
			}
		}
	};

	/**
	 * 취소
	 */
	private View.OnClickListener CancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mMgrPopup != null) {
				mMgrPopup.dismiss();
				mMgrPopup = null;
			}
		}
	};

	//공유기 리스트 선택 되었을 때 리스너
	public View.OnClickListener mOnClickGroupListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//선택한 인덱스 값 gloval 변수에 보관 하기
			listindex = (Integer) v.getTag();
			if (Global.selectrouterinfo != null) {
				Global.selectrouterinfo = null;
			}

			Global.selectrouterinfo = mAdapter.getItem(listindex);

			switch (v.getId()) {
				case R.id.LinearAddRouter:
					// Positions at or beyond AddRouterCount are search results, not saved rows, so
					// credentials are blanked and the add screen opens in new-router mode.
					// Example: with 2 saved rows, tapping position 3 gives ModifyRouter=false.
					if (Global.AddRouterCount <= listindex) {
						Global.selectrouterinfo.id = "";
						Global.selectrouterinfo.pw = "";
						Global.ModifyRouter = false;
					} else  {
						Global.ModifyRouter = true;
					}

					if (mMainFragment != null) {
						if (Global.ModifyRouter) {// 기존 공유기 선택했을 때
							if (mMainFragment != null) {
								new Fragment_AddRouter.Opener(mActivity, mMainFragment, null).commit();
							}
						} else {
							// 목록에서 선택했을 때 iux 가 왔다면 해당 페이지로 이동
							switch (Global.selectrouterinfo.supportiux) {
								case Constants.IUXSUPPORT_POSSIBLE:
									if (mMainFragment != null) {
										new Fragment_AddRouter.Opener(mActivity, mMainFragment, null).commit();
									}
									break;
								case Constants.IUXSUPPORT_NEEDTOUPGRADE:
									mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_LOADING_GET_FIRMWARE_INFO);
									mMgrPopup.show();

									// The checkup result arrives in onLoadFinish(int) under
									// QUERY_GET_FIRMWARE_ALIAS_STRING, which continues with the
									// version query.
									HttpRequestHelper loader = new HttpRequestHelper(mInfoFinishListener, Global.selectrouterinfo.ip, Global.selectrouterinfo.port, "checkup", Global.selectrouterinfo.useHttps);
									loader.submit(Constants.QUERY_GET_FIRMWARE_ALIAS_STRING);
									break;
								case Constants.IUXSUPPORT_IMPOSSIBLE:
									mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_YESNO_NOTSUPPORT_IUX_GO_TO_WEBBROWSER, OKClickListener, CancelClickListener);
									mMgrPopup.show();
									break;
							}
						}
					}
					break;
				case R.id.LinearListitemBody:

					if(mMgrPopup != null) {
						mMgrPopup.dismiss();
						mMgrPopup = null;
					}
					mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_LOADING_GET_LOGIN_INFO);
					mMgrPopup.show();

					// Both flags are cleared before the query. The result handler shows a
					// no-response popup unless bQUERY_HOSTINFO2_GET_MODEL_NAME has become true by
					// the time it runs.
					Global.bQUERY_HOSTINFO2_GET_MODEL_NAME = false;
					Global.bNextRouterUI = false;
					//devicetype을 재확인한다
					HttpRequestHelper loader = new HttpRequestHelper(mInfoFinishListener, Global.selectrouterinfo.ip, Global.selectrouterinfo.port, "login/hostinfo2.cgi", Global.selectrouterinfo.useHttps);
					loader.submit(Constants.QUERY_HOSTINFO2_GET_MODEL_NAME);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Called once the auth type is known (from the AUTH2 result). It branches on the stored row's
	 * support level, while every request it sends targets Global.selectrouterinfo.
	 */
	public void selectlistAction(int listIndex) {

		// Cleared here because the QUERY_HOSTINFO_AUTH result branches on it: true opens login,
		// false goes on to the latest-firmware check.
		Global.bIuxPkg = false;
		switch (mAdapter.getItem(listIndex).supportiux) {

			// Chain for this case: checkup, then version, then hostinfo auth, then the
			// latest-version file, ending in CheckNeedToUpgrade.
			case Constants.IUXSUPPORT_NEEDTOUPGRADE: //checkup이 안되었으므로 checkup 요청
				if (mMgrPopup != null) {
					mMgrPopup.dismiss();
					mMgrPopup = null;
				}
				mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_LOADING_GET_FIRMWARE_INFO);
				mMgrPopup.show();

				HttpRequestHelper loader = new HttpRequestHelper(mInfoFinishListener, Global.selectrouterinfo.ip, Global.selectrouterinfo.port, "checkup", Global.selectrouterinfo.useHttps);
				loader.submit(Constants.QUERY_GET_FIRMWARE_ALIAS_STRING);
				break;

			case Constants.IUXSUPPORT_POSSIBLE://uxr
				Log.d("jiytest", "패키지 설치여부 검사중");

				String model = Global.selectrouterinfo.model;
				// Strips the brand prefix and trailing space and lower-cases the rest, so the name
				// matches the entries in the model lists.
				model = model.replace("ipTIME ", "").toLowerCase();

				//uxr 제품군의 경우는 무조건 설치될수 없는 제품군으로 분류하기 위해서 로직 추가
				for (int i = 0; i < Global.arrNoiUXList.size(); i++) {
					if (model.equalsIgnoreCase(Global.arrNoiUXList.get(i).toString())) {
						if (mMgrPopup != null) {
							mMgrPopup.dismiss();
							mMgrPopup = null;
						}
						mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_YESNO_NOTSUPPORT_IUX_GO_TO_WEBBROWSER, OKClickListener, CancelClickListener);
						mMgrPopup.show();
						return;
					}
				}

				//패키지 설치유무 검사
				boolean bUsed = false;
				for (int i = 0; i < Global.arrPkgInstallList.size(); i++) {
					if (model.equalsIgnoreCase(Global.arrPkgInstallList.get(i).toString())) {
						bUsed = true;
						break;
					}
				}
				// When the package list has exactly one entry, the browser popup is shown, and
				// execution still continues to the bUsed branch below.
				if (Global.arrPkgInstallList.size() == 1) {
					if (mMgrPopup != null) {
						mMgrPopup.dismiss();
					}
					mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_YESNO_NOTSUPPORT_IUX_GO_TO_WEBBROWSER, OKClickListener, CancelClickListener);
					mMgrPopup.show();
				}

				// Models on the package list query hostinfo2; its result (QUERY_HOSTINFO2) checks
				// Global.bIuxPkgInstalled. Any other model opens the web view directly.
				if (bUsed) {
					HttpRequestHelper loader2 = new HttpRequestHelper(mInfoFinishListener, Global.selectrouterinfo.ip, Global.selectrouterinfo.port, "login/hostinfo2.cgi", Global.selectrouterinfo.useHttps);
					loader2.submit(Constants.QUERY_HOSTINFO2);
				} else {
					if (mMgrPopup != null) {
						mMgrPopup.dismiss();
						mMgrPopup = null;
					}
					if (mMainFragment != null) {
						new Fragment_WebView.Opener(mActivity, mMainFragment, null).commit();
					}

				}
				break;

			case Constants.IUXSUPPORT_IMPOSSIBLE:
				if (mMgrPopup != null) {
					mMgrPopup.dismiss();
					mMgrPopup = null;
				}
				mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_YESNO_NOTSUPPORT_IUX_GO_TO_WEBBROWSER, OKClickListener, CancelClickListener);
				mMgrPopup.show();
				break;
		}
	}

	/**
	 * Order matters here. The saved rows are reloaded first so AddRouterCount is current, then
	 * only the rows below that boundary are removed, and the previous UPnP results are cleared
	 * before discovery restarts.
	 */
	protected Runnable mStartSearch = new Runnable() {
		@Override
		public void run() {
			notifyDBUpdated();

			RemoveSearchRouterList();

			Searching_Start(true);

			Global.arrUPNPRouterList.clear();

			if (m_upnp_discover != null) {
				m_upnp_discover.stopDiscovery();
				m_upnp_discover = null;
			}

			// upnp 검색 시작
			if (CheckWifiConnect()) {
				m_upnp_discover = new UpnpDiscovery();
				m_upnp_discover.startDiscovery(Fragment_RouterSearch.this);
				m_Handler.removeCallbacks(mStopSearch);
				// UPnP replies are collected for 10 seconds, then mStopSearch turns them into
				// rows.
				m_Handler.postDelayed(mStopSearch, 10000);
			} else {
				// 와이파이 연결 안되었을 경우
				m_Handler.removeCallbacks(mStopSearch);
				// Without Wi-Fi no discovery runs; mStopSearch then finds an empty list and shows
				// the Wi-Fi failure footer.
				m_Handler.postDelayed(mStopSearch, 500);
			}
		}
	};

	public void gotowebpage() {
		// 목록에서 선택했을 때 iux 가 왔다면 해당 페이지로 이동
		if (mMainFragment != null) {
			new Fragment_WebView.Opener(mActivity, mMainFragment, null).commit();
		}
	}

	/**
	 * The searching state shows at once, while the actual start is debounced. Repeated calls
	 * within 500 ms cancel the pending run, so the start runs once.
	 */
	public void searchstart() {
		Searching_Start(true);
		m_Handler.removeCallbacks(mStartSearch);
		m_Handler.postDelayed(mStartSearch, 500);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 재생성될 경우엔 무조건 종료
		if (savedInstanceState != null) {
			mActivity.finish();
			return;
		}


		// 검색중 푸터는 마우스로 클릭시 검색 시작하도록 리스너 넣어줌
		vFooter_Search = View.inflate(mActivity.getApplicationContext(), R.layout.listitem_add_router_search, null);
		vFooter_Search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Searching_Start(true);
				m_Handler.removeCallbacks(mStartSearch);
				m_Handler.postDelayed(mStartSearch, 500);
			}
		});

		// 수동추가 Footer
		vFooter_addmanual = View.inflate(mActivity.getApplicationContext(), R.layout.listitem_add_router_manual, null);
		vFooter_addmanual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.selectrouterinfo = new EFMRouter();
				Global.ModifyRouter = false;

				if (mMainFragment != null) {
					new Fragment_AddRouter.Opener(mActivity, mMainFragment, null).commit();
				}
			}
		});

		// 검색 중단 Footer
		vFooter_SearchStop = View.inflate(mActivity.getApplicationContext(), R.layout.listitem_add_router_searchstop, null);
		vFooter_SearchStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 검색 중단
				m_Handler.removeCallbacks(mStopSearch);
				if (m_upnp_discover != null) {
					m_upnp_discover.stopDiscovery();
					m_upnp_discover = null;
				}
				Searching_Start(false);
			}
		});

		vFooter_SearchFail = View.inflate(mActivity.getApplicationContext(), R.layout.listitem_search_fail, null);
		vFooter_SearchFail_WiFi = View.inflate(mActivity.getApplicationContext(), R.layout.listitem_search_fail_wifi, null);

		// 로컬 데이터베이스 로딩
		mDBHelper = new DBHelper(mActivity.getApplicationContext());

		// 라우터 목록 어댑터
		mAdapter = new RouterBaseAdapter(mActivity, mOnClickGroupListener);
		// The five footers are passed in this order. Read in the same order, setFooter in this
		// class passes (false,false,true,false,false) while searching, so only the stop footer
		// shows.
		mAdapter.initFooterList(vFooter_Search, vFooter_addmanual, vFooter_SearchStop, vFooter_SearchFail, vFooter_SearchFail_WiFi);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity.getApplicationContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mListView.setLayoutManager(linearLayoutManager);
		mListView.setAdapter(mAdapter);

		mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelperCallback(this));
		mItemTouchHelper.attachToRecyclerView(mListView);

		// Runs before the first search so that an imported router is already in the table when
		// notifyDBUpdated loads it.
		SaveWizard();

		// 시작
		// 와이파이 연결여부에 따라 검색 시작 및 취소
		if (CheckWifiConnect()) {
			m_Handler.postDelayed(mStartSearch, 100);
		} else {
			// 와이파이 연결 안되었을 경우
			notifyDBUpdated();
			m_Handler.removeCallbacks(mStopSearch);
			m_Handler.postDelayed(mStopSearch, 100);
		}
	}

	/**
	 * Imports one router from another app's content provider as a new saved row. Only the first
	 * row is read, and all four columns must be non-empty. Any exception, such as a missing column
	 * (getColumnIndex returns -1), leaves the method without inserting.
	 */
	private void SaveWizard() {

		Uri uri = null;
		Cursor localCursor = null;
		SQLiteDatabase db = null;
		try {

			uri = Uri.parse("content://kr.co.iptime.iptime_smart_wizard");
			localCursor = mActivity.getContentResolver().query(uri, null, null, null, "ipTIME_Mobile_Manager");

			if (localCursor != null && localCursor.getCount() > 0) {
				localCursor.moveToFirst();

				String wizard_model_name = localCursor.getString(localCursor.getColumnIndex("model"));

				String desc = wizard_model_name + "(설치도우미)";

				String wizard_id_pw = localCursor.getString(localCursor.getColumnIndex("account"));
				String wizard_internal_ip = localCursor.getString(localCursor.getColumnIndex("ddns_addr"));
				String wizard_port = localCursor.getString(localCursor.getColumnIndex("remote_port"));

				if (wizard_model_name == null || "".equals(wizard_model_name)) {
					return;
				}

				if (wizard_id_pw == null || "".equals(wizard_id_pw)) {
					return;
				}

				if (wizard_internal_ip == null || "".equals(wizard_internal_ip)) {
					return;
				}

				if (wizard_port == null || "".equals(wizard_port)) {
					return;
				}

				String name, id, pw;
				try {
					// The account column holds Base64 text of the form id:pw. Example: "user:pass"
					// splits into two tokens; a password that contains ':' gives three tokens, so
					// the row is skipped.
					String decode_id_pw = decode(wizard_id_pw);
					String[] tokens = decode_id_pw.split(":");
					if (tokens.length != 2) {
						return;
					}

					id = tokens[0];
					pw = tokens[1];


				} catch (UnsupportedEncodingException e) {
					return;
				}
				name = wizard_model_name;
				db = mDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				// serial is the insert time in milliseconds. supportiux is fixed at POSSIBLE, so a
				// tap on this row goes to the package check.
				values.put("serial", System.currentTimeMillis());
				values.put("ip", wizard_internal_ip);
				values.put("model", wizard_model_name);
				values.put("name", name);
				values.put("port", wizard_port);
				values.put("up_ip", "");
				values.put("up_mac", "");
				values.put("supportiux", Constants.IUXSUPPORT_POSSIBLE);
				values.put("desc", desc);
				values.put("id", id);
				values.put("pw", pw);

				db.insert("RouterInfo", null, values);
			}
		} catch (Exception e) {

		} finally {
			if (localCursor != null) {
				try {
					localCursor.close();
				} catch (Exception e) {

				}
			}

			if(db != null) {
				db.close();
			}
		}
	}

	/**
	 * Decodes with Base64.DEFAULT and builds the string as UTF-8. Malformed Base64 throws
	 * IllegalArgumentException, which SaveWizard catches in its outer catch.
	 */
	public static String decode(String encoded) throws UnsupportedEncodingException {
		byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
		return new String(decodedBytes, "UTF-8");
	}

	// 와이파이 연결여부
	public boolean CheckWifiConnect() {
		// Stores the gateway IP and its MAC in Global even when the result is false. Returns true
		// only when Wi-Fi is enabled, SSID and BSSID are non-empty, and a gateway is set; any
		// exception gives false.
		WifiManager wm = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			int ip = wm.getDhcpInfo().gateway;
			String convert_ip = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
			Global.CurrentDHCP_IP = convert_ip;

			String arp_mac = NetworkType.GetDHCPMac(mActivity, convert_ip);
			Global.CurrentDHCP_MAC = arp_mac;

			if (wm.isWifiEnabled()) {
				if (!"".equals(wm.getConnectionInfo().getSSID()) && !"".equals(wm.getConnectionInfo().getBSSID())) {
					if (!"0.0.0.0".equals(convert_ip)) {
						return true;
					}
				}
			}
		} catch (Exception ignore) {

		}
		return false;
	}

    /**
     * Called for each UPnP device found. Each valid device becomes one EFMRouter in
     * Global.arrUPNPRouterList, and rows are only built from that list when mStopSearch runs.
     */
    @Override
    public void upnpDeviceAdded(String type, String friendly, String url) {
		String ip;
		int port;
		boolean https_use = false;
		try {
			Uri uri = Uri.parse(url);
			ip = uri.getHost();
			port = uri.getPort();

			String scheme = uri.getScheme();
			if (scheme != null) {
				https_use = scheme.startsWith("https");
			}

			if (port == -1) {
				if (https_use) {
					port = 443;
				} else {
					port = 80;
				}
			}

			// Devices with no type, friendly name or host are dropped silently, as are URLs that
			// fail to parse.
			if (type == null || "".equals(type) || friendly == null || "".equals(friendly) || ip == null || "".equals(ip)) {
				return;
			}
		} catch (Exception e) {
			return;
		}

		boolean hasIUX = false;
		int supportValue = Constants.IUXSUPPORT_IMPOSSIBLE;

		// hasIUX is set for any type containing IUX, including one containing NOIUX; supportValue
		// becomes POSSIBLE only when IUX appears without NOIUX.
		if (type != null && type.contains("IUX")) {
			hasIUX = true;
		}

		if (type != null && type.contains("IUX") && !type.contains("NOIUX")) {
			supportValue = Constants.IUXSUPPORT_POSSIBLE;
		}

		String model = friendly.replace("ipTIME ", "").toLowerCase();
		boolean bUsed = false;

		/*
			no iux 제품군 목록에 있다면 iux 지원 가능 목록에서 제외 시켜줘야 한다
			iux 가 지원가능하다 해도 일단 해당 목록에 있다면 isuedinfo 를 요청하기 전에 무조건 패키지 설치가능 유무를 검사한다
		*/
		for (int i = 0; i < Global.arrNoiUXList.size(); i++) {
			if (model.equalsIgnoreCase(Global.arrNoiUXList.get(i).toString())) {
				bUsed = true;
				break;
			}
		}

		for (int i = 0; i < Global.arrPkgInstallList.size(); i++) {
			if (model.equalsIgnoreCase(Global.arrPkgInstallList.get(i).toString())) {
				bUsed = false;
				break;
			}
		}

		// Final level: IMPOSSIBLE only for no-iUX models that are not on the package list,
		// otherwise POSSIBLE stays and anything else becomes NEEDTOUPGRADE. Example: a NOIUX type
		// with an unlisted model becomes NEEDTOUPGRADE.
		if (bUsed) {
			supportValue = Constants.IUXSUPPORT_IMPOSSIBLE;
		} else if (supportValue != Constants.IUXSUPPORT_POSSIBLE) { //확인중이라는 아이템을 추가시키기 위해
			supportValue = Constants.IUXSUPPORT_NEEDTOUPGRADE;
		}

		EFMRouter router = new EFMRouter(ip, friendly, port, supportValue, hasIUX);
		router.useHttps = https_use;

		// 중복 아이피 제거
		int index = -1;
		// Devices are unique by IP, so the first report from an address is kept and later ones are
		// ignored.
		for (int i = 0; i < Global.arrUPNPRouterList.size(); i++) {
			if (Global.arrUPNPRouterList.get(i).ip.equals(ip)) {
				index = i;
				break;
			}
		}

		if (index == -1) {
			Global.arrUPNPRouterList.add(router);
		} // 기존 값과 겹치면 추가 안함.
    }

	/**
	 * -1 means no drag is in progress; both fields are reset when each drag goes idle.
	 */
	private int first_from = -1;
	private int last_to = -1;

	/**
	 * Ends the search window. If devices were found, only the first one that supports APCP search
	 * is queried, and its result finishes the list. If none supports it, the UPnP devices become
	 * the search rows directly.
	 */
	protected Runnable mStopSearch = new Runnable() {
		@Override
		public void run() {

			if (m_upnp_discover != null) {
				m_upnp_discover.stopDiscovery();
			}

			if (!Global.arrUPNPRouterList.isEmpty()) {
				Global.FindTargetAPCP = false;
				for (int i = 0; i < Global.arrUPNPRouterList.size(); i++) {
					EFMRouter upnpInfo = Global.arrUPNPRouterList.get(i);
					if (upnpInfo.SupportApcpSearch) {
						HttpRequestHelper loader = new HttpRequestHelper(mInfoFinishListener, upnpInfo.ip, upnpInfo.port, "login/hostinfo.cgi", upnpInfo.useHttps);
						loader.setParam("act", "apcpsearch");
						loader.submit(Constants.QUERY_APCPSEARCH);
						Global.FindTargetAPCP = true;
						break;
					}
				}

				if (!Global.FindTargetAPCP) {
					RemoveSearchRouterList();

					for (int j = 0; j < Global.arrUPNPRouterList.size(); j++) {
						mAdapter.addItem(Global.arrUPNPRouterList.get(j));
					}

					mAdapter.notifyDataSetChanged();
					Searching_Start(false);
				}

			} else {
				// APCP 정보 조회
				if (CheckWifiConnect()) {
					WifiManager wm = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

					int netmask = wm.getDhcpInfo().netmask;
					String netmaskip = String.format("%d.%d.%d.%d", (netmask & 0xff), (netmask >> 8 & 0xff), (netmask >> 16 & 0xff), (netmask >> 24 & 0xff));

					int ip = wm.getDhcpInfo().gateway;
					String convert_ip = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));

					if (convert_ip != null && !"".equals(convert_ip)) {
						HttpRequestHelper loader = new HttpRequestHelper(mInfoFinishListener, convert_ip, 80, "login/hostinfo.cgi", false);
						loader.setParam("act", "apcpsearch");
						loader.submit(Constants.QUERY_APCPSEARCH);
					} else {
						Searching_Start(false);
					}
				} else {
					// No Wi-Fi: the search and manual-add footers show alongside the Wi-Fi failure
					// footer, and the title shows the search as completed.
					mAdapter.setFooter(true, true, false, false, true);

					subLoadingIcon.setVisibility(View.GONE);
					subTitleText.setText(R.string.SEARCH_TEXT_SEARCHROUTER_COMPLETED);
				}
			}
		}
	};

	// HTTP 요청 결과 리스너
	protected OnLoadFinishListener mInfoFinishListener = new OnLoadFinishListener() {
		@Override
		public void onLoadFinish(int id, ArrayList<EFMRouter> datas) {
			if (mActivity.isFinishing() || mActivity.isDestroyed()) {
				return;
			}

			if (id == Constants.QUERY_APCPSEARCH) {
				Global.arrAPCPRouterList.clear();
				// A null result leaves the APCP list empty, so only the UPnP rows are shown.
				if (datas != null) {
					Global.arrAPCPRouterList.addAll(datas);
				}

				RemoveSearchRouterList();

				// UPNP 라우터 추가
				for (int j = 0; j < Global.arrUPNPRouterList.size(); j++) {

					Log.d("jiytest","additemUPNP : " + Global.arrUPNPRouterList.get(j).ip);
					mAdapter.addItem(Global.arrUPNPRouterList.get(j));
					mAdapter.notifyDataSetChanged();
				}

				// APCP 정보 추가
				for (int i = 0; i < Global.arrAPCPRouterList.size(); i++) {
					boolean bOverlap = false;

					int Count = mAdapter.getRealItemCount();
					// Matching starts after the saved rows, so saved routers are never replaced.
					// Example: with 2 saved rows and a UPnP row at 2 with IP X, APCP results X and
					// Y replace row 2 and append Y at 3.
					int start = Global.arrDBRouterList.size();
					if (start < 0) {
						start = 0;
					}
					for (int j = start; j < Count; j++) {
						//중복 확인
						if (mAdapter.getItem(j).ip.equals(Global.arrAPCPRouterList.get(i).ip)) {
							bOverlap = true;
							mAdapter.setreplace(j, Global.arrAPCPRouterList.get(i));
						}
					}
					if (bOverlap == false) {
						mAdapter.addItem(Global.arrAPCPRouterList.get(i));
						mAdapter.notifyDataSetChanged();
					}
				}

				Searching_Start(false);
			}
		}

		@Override
		public void onLoadFinish(int taskId, boolean result, String host, int port) {
		}

		// Drives the router-selection chain: checkup, then version, then auth, then the
		// latest-version file, with the hostinfo2 results branching off. Each step reads and fills
		// Global.selectrouterinfo.
		@Override
		public void onLoadFinish(int taskId) {
			if (mActivity.isFinishing() || mActivity.isDestroyed()) {
				return;
			}

			// checkup
			if (taskId == Constants.QUERY_GET_FIRMWARE_ALIAS_STRING) {
				// Alias values in this set end the chain with a reboot-needed error popup; any
				// other alias goes on to the version query.
				if (Global.selectrouterinfo.Alias.equals("1") || Global.selectrouterinfo.Alias.equals("2") || Global.selectrouterinfo.Alias.equals("3") || Global.selectrouterinfo.Alias.equals("4") || Global.selectrouterinfo.Alias.equals("5") || Global.selectrouterinfo.Alias.equals("6") || Global.selectrouterinfo.Alias.equals("10")) {

					if (mMgrPopup != null) {
						mMgrPopup.dismiss();
						mMgrPopup = null;
					}

					mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_CONFIRM_ERROR_NEED_REBOOT, CancelClickListener);
					mMgrPopup.show();

				} else {
					Log.d("jiytest", "check version");
					HttpRequestHelper loader = new HttpRequestHelper(mInfoFinishListener, Global.selectrouterinfo.ip, Global.selectrouterinfo.port, "version", Global.selectrouterinfo.useHttps);
					loader.submit(Constants.QUERY_CHECK_ROUTER_VERSION);
				}
			}

			// version
			else if (taskId == Constants.QUERY_CHECK_ROUTER_VERSION) {
				// A negative current version counts as no response.
				if (Global.selectrouterinfo.CurrentVersion < 0) {
					//취소
					if (mMgrPopup != null) {
						mMgrPopup.dismiss();
						mMgrPopup = null;
					}
					mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_CONFIRM_ERROR_NO_RESPONSE, CancelClickListener);
					mMgrPopup.show();
				} else {
					Log.d("jiytest", "get host info");

					HttpRequestHelper loader = new HttpRequestHelper(mInfoFinishListener, Global.selectrouterinfo.ip, Global.selectrouterinfo.port, "login/hostinfo.cgi", Global.selectrouterinfo.useHttps);
					loader.setParam("act", "auth");
					loader.submit(Constants.QUERY_HOSTINFO_AUTH);
				}
			}

			// 최신 버전
			else if (taskId == Constants.QUERY_NEW_FIRMWARE_VERSION_CHECK) {
				// A latest version that is zero or less means the version file gave nothing
				// usable.
				if (Global.selectrouterinfo.LastVersion <= 0) {
					// 최신버전확인팝업
					if (mMgrPopup != null) {
						mMgrPopup.dismiss();
						mMgrPopup = null;
					}

					mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_CONFIRM_ERROR_LAST_FRIMWARE_NOT_FOUND, CancelClickListener);
					mMgrPopup.show();
				} else {
					CheckNeedToUpgrade(Global.selectrouterinfo.CurrentVersion, Global.selectrouterinfo.LastVersion);
				}
			}

			// auth
			else if (taskId == Constants.QUERY_HOSTINFO_AUTH) {
				// bIuxPkg is true only after a QUERY_HOSTINFO2 result that found no installed
				// package; then login opens instead of the upgrade check.
				if (Global.bIuxPkg) {
					if (mMgrPopup != null) {
						mMgrPopup.dismiss();
						mMgrPopup = null;
					}

					if (mMainFragment != null) {
						new Fragment_Login.Opener(mActivity, mMainFragment, null).commit();
					}
				} else {
					Log.d("jiytest", "last vesion check");
					// Fetches "<Alias>.version" from a fixed download host over http. Example:
					// alias abc requests online_upgrade/abc.version.
					String versionFile = Global.selectrouterinfo.Alias + ".version";
					HttpRequestHelper loader = new HttpRequestHelper(mInfoFinishListener, "download.vendor.example", 80, "online_upgrade/" + versionFile, false);
					loader.submit(Constants.QUERY_NEW_FIRMWARE_VERSION_CHECK);
				}
			}

			else if (taskId == Constants.QUERY_HOSTINFO2) {
				// Set first so that the checkup chain started below ends at login. It is cleared
				// again when the package is already installed and the web view opens.
				Global.bIuxPkg = true;

				if (Global.bIuxPkgInstalled) {
					//설치된 목록
					Global.bIuxPkg = false;
					if (mMgrPopup != null) {
						mMgrPopup.dismiss();
						mMgrPopup = null;
					}

					if (mMainFragment != null) {
						new Fragment_WebView.Opener(mActivity, mMainFragment, null).commit();
					}
				} else {
					//설치되지 않은 목록 , checkUp 정보 및 last 버전 확인
					Log.d("jiytest", "check QUERY_GET_FIRMWARE_ALIAS_STRING");
					HttpRequestHelper loader = new HttpRequestHelper(mInfoFinishListener, Global.selectrouterinfo.ip, Global.selectrouterinfo.port, "checkup", Global.selectrouterinfo.useHttps);
					loader.submit(Constants.QUERY_GET_FIRMWARE_ALIAS_STRING);
				}
			}

			else if (taskId == Constants.QUERY_HOSTINFO2_GET_MODEL_NAME) {
				// The model-name result counts only when the flag is true. The level is then
				// recomputed from the no-iUX list alone and written to the tapped row before the
				// AUTH2 query.
				if (Global.bQUERY_HOSTINFO2_GET_MODEL_NAME) {
					//모드 네임 조회 로직 수행중
					Global.bQUERY_HOSTINFO2_GET_MODEL_NAME = false;
					if (Global.bNextRouterUI) {
						Global.bNextRouterUI = false;
						if (mMgrPopup != null) {
							mMgrPopup.dismiss();
							mMgrPopup = null;
						}
						new Fragment_WebView.Opener(mActivity, mMainFragment, null).commit();
					} else {
						String model = Global.selectrouterinfo.model;
						model = model.replace("ipTIME ", "").toLowerCase();

						// no iux 목록에 있으면 0, 없으면 1
						int support = Constants.IUXSUPPORT_POSSIBLE;
						for (int i = 0; i < Global.arrNoiUXList.size(); i++) {
							if (model.equalsIgnoreCase(Global.arrNoiUXList.get(i).toString())) {
								support = Constants.IUXSUPPORT_IMPOSSIBLE;
								break;
							}
						}
						mAdapter.getItem(listindex).supportiux = support;
						//uxr 모드네임 조회 완료 후에는 hostinfo 조회를 추가로 수행한다

						HttpRequestHelper loader = new HttpRequestHelper(mInfoFinishListener, Global.selectrouterinfo.ip, Global.selectrouterinfo.port, "login/hostinfo.cgi", Global.selectrouterinfo.useHttps);
						loader.setParam("act", "auth");
						// The AUTH2 result arrives in the String overload, which stores the auth
						// type and then calls selectlistAction.
						loader.submit(Constants.QUERY_HOSTINFO_AUTH2);
					}
				} else {
					if (mMgrPopup != null) {
						mMgrPopup.dismiss();
						mMgrPopup = null;
					}
					mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_CONFIRM_ERROR_NO_RESPONSE, CancelClickListener);
					mMgrPopup.show();
				}
			}

			else {
				Searching_Start(false);
			}
		}

		@Override
		public void onLoadFinish(int taskId, String value) {
			if (mActivity.isFinishing() || mActivity.isDestroyed()) {
				return;
			}

			// auth
			if (taskId == Constants.QUERY_HOSTINFO_AUTH2) {
				// Empty or "0" gives basic auth, the listed models always get basic, and any other
				// value is parsed as the type. Example: "abc" throws NumberFormatException and
				// falls back to basic.
				int authtype = Constants.AUTH_BASIC;

				if (TextUtils.isEmpty(value) || "".equals(value) || "0".equals(value)) {
					authtype = Constants.AUTH_BASIC;
				}

				else {
					try {
						// This normalization lower-cases first, removes the brand word with no
						// trailing space, and then trims.
						String modelname = Global.selectrouterinfo.model.toLowerCase().replace("iptime", "").trim();

						if ("n5r1".equals(modelname) || "n104t".equals(modelname) || "n104r3".equals(modelname) || "wre1".equals(modelname) || "mini".equals(modelname)) {
							authtype = Constants.AUTH_BASIC;
						}

						else {
							authtype = Integer.parseInt(value);
						}
					} catch (NumberFormatException e) {
						authtype = Constants.AUTH_BASIC;
					}
				}

				Global.selectrouterinfo.AuthType = authtype;
				selectlistAction(listindex);
			}
		}

		@Override
		public void onLoadFail(int taskId, Exception e) {
			if (mActivity.isFinishing() || mActivity.isDestroyed()) {
				return;
			}

			// Failed search queries end the search display, failed selection queries show
			// no-response, and a failed latest-version fetch shows not-found. Other query ids are
			// ignored.
			if (taskId == Constants.QUERY_CHECK_USE_APCPSEARCH || taskId == Constants.QUERY_APCPSEARCH) {
				Searching_Start(false);
			} else if (taskId == Constants.QUERY_GET_FIRMWARE_ALIAS_STRING || taskId == Constants.QUERY_CHECK_ROUTER_VERSION || taskId == Constants.QUERY_HOSTINFO_AUTH || taskId == Constants.QUERY_HOSTINFO2 || taskId == Constants.QUERY_HOSTINFO2_GET_MODEL_NAME) {
				if (mMgrPopup != null) {
					mMgrPopup.dismiss();
					mMgrPopup = null;
				}
				mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_CONFIRM_ERROR_NO_RESPONSE, CancelClickListener);
				mMgrPopup.show();
			} else if (taskId == Constants.QUERY_NEW_FIRMWARE_VERSION_CHECK) {
				if (mMgrPopup != null) {
					mMgrPopup.dismiss();
					mMgrPopup = null;
				}
				mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_CONFIRM_ERROR_LAST_FRIMWARE_NOT_FOUND, CancelClickListener);
				mMgrPopup.show();
			}
		}
	};

	/**
	 * Removes every row below the saved rows by deleting the same index repeatedly, since each
	 * removal shifts the next row up. Example: 5 rows and AddRouterCount 2 give three removals at
	 * index 2.
	 */
	public void RemoveSearchRouterList() {
		// 중복된 리스트 제거
		int Count = mAdapter.getRealItemCount();
		if (Count > 0) {
			for (int j = 0; j < Count; j++) {
				if (Global.AddRouterCount <= j) { //상단 DB 리스트들은 남기고 아래쪽에 검색된것들만 제거
					mAdapter.Remove(Global.AddRouterCount);
				}
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * true shows only the stop footer with the spinner. false derives "empty" from the row count
	 * equalling the saved-row count, meaning the search added nothing, and shows the failure
	 * footer in that case.
	 */
	public void Searching_Start(boolean start) {
		if (start) {
			// Searching
			mAdapter.setFooter(false, false, true, false, false);
			subLoadingIcon.setVisibility(View.VISIBLE);

			subTitleText.setText(R.string.SEARCH_TEXT_SEARCHROUTER_ING);

		} else {
			// Completed
			boolean empty = (mAdapter.getRealItemCount() == Global.arrDBRouterList.size());

			// 검색 결과 없으면 텍스트 A/S 요청 문구 안내
			mAdapter.setFooter(true, true, false, empty, false);

			subLoadingIcon.setVisibility(View.GONE);
			subTitleText.setText(R.string.SEARCH_TEXT_SEARCHROUTER_COMPLETED);

		}
	}

	/**
	 * Both arguments are unboxed for the comparison. A lower current version offers the upgrade
	 * screen; otherwise the popup's OK opens the browser.
	 */
	public void CheckNeedToUpgrade(Double Current, Double Last) {

		// 진행 팝업 제거
		if (mMgrPopup != null) {
			mMgrPopup.dismiss();
			mMgrPopup = null;
		}

		// 현재 버전이 최신 버전보다 낮으면 업데이트 안내
		if (Current < Last) {
			mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_YESNO_NEED_TO_FIRMWARE_UPGRADE, OKClickListener, CancelClickListener);
			mMgrPopup.show();
		}
		else {
			mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_YESNO_SUPPORT_MOBILE_MANAGER_NOT_YET, OKClickListener, CancelClickListener);
			mMgrPopup.show();
		}
	}

	// DB 세팅
	public void notifyDBUpdated() {
		mCursor = mDBHelper.getReadableDatabase().rawQuery(SQL_SELECT_ALL, null);

		if (Global.AddRouterCount != 0) {
			if (mAdapter.getRealItemCount() != 0) {
				int Count = mAdapter.getRealItemCount();
				for (int j = 0; j < Count; j++) {
					if (Global.AddRouterCount > j) {
						mAdapter.Remove(0);
					}
				}
			}
		}

		Global.arrDBRouterList.clear();

		if (mCursor != null) {
			Global.AddRouterCount = mCursor.getCount();

			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);

				// Columns are read by position (0, 2 to 7, 9 to 11, then 1; column 8 is not read),
				// so this must match the table layout that DBHelper creates.
				EFMRouter router = new EFMRouter(mCursor.getLong(0),    //_id
						mCursor.getString(2),
						mCursor.getString(3),
						mCursor.getString(4),
						mCursor.getString(5),
						mCursor.getString(6),
						mCursor.getString(7),
						mCursor.getString(9),
						mCursor.getString(10),
						mCursor.getString(11),
						mCursor.getString(1));
				mAdapter.upperaddItem(router);
				Global.arrDBRouterList.add(router);
			}
		}

		mAdapter.notifyDataSetChanged();
		mCursor.close();
	}

	/**
	 * With clear=true the search rows are dropped too, not just the saved ones.
	 */
	public void apply_db_change(boolean clear) {
		if (clear) {
			mAdapter.clear();
		}

		notifyDBUpdated();
	}

	@Override
	public boolean onItemMove(int start, int end) {
		// The boolean goes back to onMove, and from there to ItemTouchHelper.
		return mAdapter.onExchangeItem(start, end);
	}

	/**
	 * Any current popup is always dismissed first, so false simply closes it; a new popup is shown
	 * only while the activity is alive.
	 */
	void showProgress(boolean show) {
		if (mMgrPopup != null) {
			mMgrPopup.dismiss();
			mMgrPopup = null;
		}
		if (show && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
			mMgrPopup = new MgrPopup(mActivity, Constants.POPUP_SAVING_ROUTER_ORDER);
			mMgrPopup.show();
		}
	}

	/**
	 * Saves a drag by giving the rows between from and to the existing keys of that range,
	 * re-sorted, and writing each row's full contents under its new _id on a worker thread. Errors
	 * are ignored, and the progress popup is closed at the end either way.
	 */
	@Override
	public void onUpdateDB(int from, int to) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				int min = Math.min(from, to);
				int max = Math.max(from, to);
				try {

					long startTime = System.currentTimeMillis();
					boolean progress = false;

					SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
					if (mDB != null) {
						ContentValues values = new ContentValues();

						long[] source = new long[max - min + 1];
						for (int i = min, j = 0; i <= max; ++i, ++j) {
							EFMRouter droper = mAdapter.getItem(i);
							source[j] = droper.primaryKey;
						}

						// Sorted ascending, so the loop below can hand the keys out by rank.
						Arrays.sort(source);

						// Positions and keys run in opposite directions. Example: keys {7,4,9} at
						// positions 1 to 3 sort to [4,7,9], then position 1 gets 9, position 2
						// gets 7 and position 3 gets 4.
						for (int i = min, j = max - min; i <= max; ++i, --j) {
							// The progress popup appears only if the rewrite takes 300 ms or more.
							// The time is checked once per row, and the popup is shown at most
							// once.
							if (!progress && (System.currentTimeMillis() - startTime) >= 300) {
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showProgress(true);
									}
								});
								progress = true;
							}

							EFMRouter eRouter = mAdapter.getItem(i);
							// The in-memory key is updated as well, so later drags start from the
							// keys now stored in the table.
							eRouter.primaryKey = source[j];
							values.put("serial", eRouter.DB_ID);
							values.put("ip", eRouter.ip);
							values.put("model", eRouter.model);
							values.put("name", eRouter.name);
							values.put("port", eRouter.port);
							values.put("up_ip", eRouter.up_ip);
							values.put("up_mac", eRouter.up_mac);
							values.put("supportiux", eRouter.supportiux);
							values.put("desc", eRouter.desc);
							values.put("id", eRouter.id);
							values.put("pw", eRouter.pw);

							// Every column is set on each pass, so reusing one ContentValues
							// carries no stale values between rows.
							mDB.update("RouterInfo", values, "_id=?", new String[]{String.valueOf(source[j])});

						}

						mDB.close();
					}
				} catch (Exception e) {
				}

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgress(false);
					}
				});
			}
		}).start();
	}

}
