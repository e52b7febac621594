/*
 * Shows a paged list of warning records for one user or one device, first from a local SQLite
 * cache and then from pages that GetWarmListDAL fetches on a worker thread. onCreate chooses the
 * ID and type, loads the cache through getDataFromSQLite, and wires bottom-of-list scrolling and
 * the refresh button to reNewList. Each fetch posts to reNewListHandler on the UI thread, which
 * appends the rows to warmList, advances pageNo and, for page 1, rewrites the cache. AsyncGetData
 * fetches page 1 in the background, and AsyncSQL writes rows to the cache in the background.
 * pageNo, listMore and listNow are shared by these paths and also decide the footer text that
 * WarmListAdapter sets.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewGps2013_Google_OBD.logic.GetWarmListDAL;
import com.peltera.NewGps2013_Google_OBD.logic.WarmListSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.model.WarmListModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WarmActivity extends Activity {
	private WarmListSQLiteDAL warmListSQLiteDAL;
	private GetWarmListDAL getWarmListDal;
	private List<WarmListModel> warmList;
	private WarmListAdapter warmListAdapter;

	private Thread reNewThread;

	private ImageView warmBackBtn;// 返回
	private TextView loadingTxt;// 加载

	private TextView tittleTxt;

	private String toastStr;
	private CaseData caseData;

	private AppData appData;

	private int userId;
	private int deviceId;

	private ImageView warmTitleBtn;// 主界面按钮
	private ListView warmLv;
	private ImageView warmRefreshBtn;// 刷新
	private String timeZone;

	private int state;
	private int typeId;

	private int pageCount;

	/**
	 * Next page to request. getDataFromSQLite raises it to 2, each non-empty reply raises it
	 * again, and refresh puts it back to 1.
	 */
	private int pageNo = 1;
	private int ID;
	private String userStr;
	private int exceptionId;

	private Resources res;
	private int notificationType;
	private String notificationTypeStr;
	/**
	 * False once a reply brings fewer than pageCount rows or none. It then stops scroll-triggered
	 * fetches after the first one and makes the footer show the no-more-data text.
	 */
	private boolean listMore = true;
	/**
	 * True from the start of reNewList's thread until reNewListHandler runs. While it is set, the
	 * footer shows the loading text.
	 */
	private boolean listNow = false;

	private RelativeLayout listvFooter;
	private SharedPreferences sp;
	private final String PREFS_NAME = "MY_GPS_UserInfo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.warmlist);
		CaseData.changeFonts((ViewGroup) getWindow().getDecorView(), this);
		sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		appData = (AppData) getApplicationContext();
		caseData = new CaseData();
		getWarmListDal = new GetWarmListDAL();
		warmListSQLiteDAL = new WarmListSQLiteDAL();

		// Type 0 asks for a user's list and 1 for a device's list; a missing extra counts as a
		// device.
		typeId = getIntent().getIntExtra("Type", 1);
		Log.v("typeId", "typeId=" + typeId);
		pageCount = appData.getPageSize();
		timeZone = appData.getTimeZone();

		warmBackBtn = (ImageView) findViewById(R.id.main_title_button_left);
		warmBackBtn.setImageResource(R.drawable.back_arrow);
		warmBackBtn.setVisibility(View.VISIBLE);

		warmTitleBtn = (ImageView) findViewById(R.id.main_title_button_leftLog);
		warmTitleBtn.setImageResource(R.drawable.leftlog);
		warmTitleBtn.setVisibility(View.VISIBLE);

		warmLv = (ListView) findViewById(R.id.warmList_ListView);

		if (typeId == 0) {
			// A device login turns a user request into a device request by forcing typeId to 1.
			// With any other loginType, ID stays 0.
			if (sp.getInt("loginType",-1) == 0) {
				userId = appData.getUserID();
				ID = userId;
				Log.v("userId", "userId=" + userId);
			} else if (sp.getInt("loginType",-1) == 1) {
				deviceId = appData.getDeviceID();
				ID = deviceId;
				typeId = 1;
				Log.v("deviceId", "deviceId=" + deviceId);
			}
		} else if (typeId == 1) {
			deviceId = appData.getDeviceID();
			ID = deviceId;
			Log.v("deviceId", "deviceId=" + deviceId);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			ll.setMargins(0, 0, 0, 0);
			warmLv.setLayoutParams(ll);
		}

		// Cache key made of ID followed by typeId, e.g. ID 42 with type 1 gives "421".
		userStr = ID + "" + typeId;

		warmRefreshBtn = (ImageView) findViewById(R.id.main_title_button_right);
		warmRefreshBtn.setImageResource(R.drawable.activity_refresh);
		warmRefreshBtn.setVisibility(View.VISIBLE);

		tittleTxt = (TextView) findViewById(R.id.main_title_texttitle);
		tittleTxt.setText(R.string.WarmList_Title);
		tittleTxt.setVisibility(View.VISIBLE);
		listvFooter = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.list_loading, null);
		// The footer is added before setAdapter, which older Android versions require.
		warmLv.addFooterView(listvFooter);
		loadingTxt = (TextView) listvFooter.findViewById(R.id.loading_textView);
		// 实例化警告对象List
		warmList = new LinkedList<WarmListModel>();
		warmListAdapter = new WarmListAdapter(this);
		warmLv.setAdapter(warmListAdapter);

		// Fills warmList from the cache before the listeners are set. With an empty cache, this
		// call already starts the first fetch.
		getDataFromSQLite();
		warmLv.setTextFilterEnabled(true);
		warmLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					// Tapping the footer gives a position one past the end of warmList, and the
					// exception from get is caught below.
					exceptionId = warmList.get(position).id;
					Intent intent = new Intent(WarmActivity.this,
							WarmLocationActivity.class);
					intent.putExtra("ExceptionID", exceptionId);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		warmLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastVisiblePosition = 0;
			private int lastVisiblePositionY = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				
					// view.getCount() includes the footer, so this holds when the footer is
					// visible: with 10 rows the count is 11 and the last visible position is 10.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						View v = view.getChildAt(view.getChildCount() - 1);
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						int y = location[1];
						// Both the position and the screen y of the last child must differ from
						// the last trigger, so settling again at the same bottom does not fetch
						// twice.
						if (view.getLastVisiblePosition() != lastVisiblePosition
								&& lastVisiblePositionY != y) {
					
							lastVisiblePosition = view
									.getLastVisiblePosition();
							lastVisiblePositionY = y;
							// After the first fetch, a new one starts only while more pages remain
							// and the previous thread has finished.
							if (reNewThread != null) {
								if (listMore) {
									if (reNewThread.getState() == Thread.State.TERMINATED) {
										// The message is queued and handled after reNewList has
										// set listNow, so the redraw it causes shows the loading
										// text.
										reNewHandler.sendEmptyMessage(0);

										reNewList();

									}
								}
							
								return;
							}
							// With no thread yet, the fetch starts without checking listMore.
							reNewHandler.sendEmptyMessage(0);
							reNewList();

							return;
						}
					}
					// Leaving the bottom resets both markers, so the next arrival at the footer
					// fires again.
					lastVisiblePosition = 0;
					lastVisiblePositionY = 0;
					return;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		warmRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Empties the list and restarts from page 1. While a fetch is still running,
				// reNewList starts nothing.
				warmList.clear();
				warmListAdapter.notifyDataSetChanged();
				pageNo = 1;
				listMore = true;
				reNewList();

			}
		});
		warmBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Replaces warmList with the cached rows for userStr. The adapter reads the field on each
	 * call, so it sees the new list.
	 */
	private List<WarmListModel> getDataFromSQLite() {
		try {
	
			warmList = warmListSQLiteDAL.selWarm(WarmActivity.this, userStr);
			// Advanced before the fetch starts, so that its thread always asks for page 2 (page 1
			// follows through AsyncGetData).
			pageNo++;
	
			if (warmList.size() == 0) {
			
				reNewList();
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return warmList;
	}

	// 加载List
	private void reNewList() {
		try {

			// listNow allows one fetch at a time. reNewListHandler clears it on every reply.
			if (!listNow) {
				listNow = true;
				// The thread reads pageNo when it runs, not when it is created.
				reNewThread = new Thread() {
					public void run() {

						getWarmListDal.getWarmListData(WarmActivity.this, ID,
								pageNo, pageCount, typeId, timeZone);
						Log.e("参数", ID + "   " + pageNo + "   " + pageCount + "   "
								+ typeId + "   " + timeZone);
						Message msg = reNewListHandler.obtainMessage();
						reNewListHandler.sendMessage(msg);
					}
				};
				reNewThread.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载List
	final Handler reNewListHandler = new Handler() {
		// Created with the activity on the main thread, so it runs there and may change warmList
		// and the adapter. State 0 means success; any other value becomes a toast through
		// CaseData.
		public void handleMessage(Message msg) {

			// The fetch is over whatever its reply, so paging and refresh can start another.
			listNow = false;
			try {

				state = getWarmListDal.returnState();

				if (state == 0) {
					
					ArrayList<WarmListModel> list = getWarmListDal
							.returnWarmList();
					Log.v("warmlist.size()", "" + list.size());
					WarmListModel model;

					int total = list.size();
					// The first load (empty cache) asked for page 2: page 1 comes through AsyncGetData,
					// also when page 2 is empty, but not again when the list already holds page 1.
					if (pageNo == 2 && warmList.isEmpty()) {
						new AsyncGetData().execute(0);
					}
					// The emptiness check above runs before this page is appended, so it reflects
					// the list as it was. With pageCount 10, a reply of 7 rows marks the last
					// page. A reply of 0 also ends paging and leaves pageNo unchanged.
					if (total > 0) {
						if (total < pageCount) {
							listMore = false;
						}
						// Only a refresh gets here with pageNo 1. The old cache for userStr is
						// dropped, and each row is written again by its own AsyncSQL.
						if (pageNo == 1) {

							warmListSQLiteDAL
									.delWarmList(WarmActivity.this, userStr);
						}
						for (int i = 0; i < total; i++) {
							
							model = new WarmListModel();
							updateWarnlist(list, i, model);
							warmList.add(model);
							if (pageNo == 1) {
								new AsyncSQL().execute(model);
							}

						}
						// Raised only after rows were added, so an empty or failed reply asks for
						// the same page next time.
						pageNo++;
						warmListAdapter.notifyDataSetChanged();
					} else {
						listMore = false;
					}
					warmListAdapter.notifyDataSetChanged();

				} else {
					toastStr = caseData.returnStr(WarmActivity.this, "state",
							state);
					Toast.makeText(WarmActivity.this, toastStr, Toast.LENGTH_LONG).show();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Copies the seven shown fields of list entry i into the fresh model, so the rows kept in
	 * warmList are separate objects from the DAL's list.
	 */
	private void updateWarnlist(ArrayList<WarmListModel> list, int i,
			WarmListModel model) {
		model.id = list.get(i).id;
		model.name = list.get(i).name;
		model.model = list.get(i).model;
		model.notificationType = list.get(i).notificationType;
		model.geoName = list.get(i).geoName;
		model.deviceDate = list.get(i).deviceDate;
		model.createDate = list.get(i).createDate;
	}

	/**
	 * Fetches page 1 off the UI thread and replaces the cached rows for userStr; onPostExecute, on
	 * the UI thread, puts the rows in front of warmList and refreshes the adapter.
	 */
	class AsyncGetData extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Filled in doInBackground and read only in onPostExecute, after the background work has
		 * finished.
		 */
		private final List<WarmListModel> page1 = new ArrayList<WarmListModel>();
		// Its own reply and state: a page fetch started by scrolling meanwhile must not overwrite
		// them.
		private final GetWarmListDAL page1Dal = new GetWarmListDAL();

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
			
				page1Dal.getWarmListData(WarmActivity.this, ID, 1,
						pageCount, typeId, timeZone);
	
				int state = page1Dal.returnState();

				if (state == 0) {
			
					ArrayList<WarmListModel> list = page1Dal
							.returnWarmList();
					Log.v("warmlist.size()", "" + list.size());
					WarmListModel model;

					int total = list.size();
					// An empty page 1 leaves the existing cache in place.
					if (total > 0) {

						warmListSQLiteDAL
								.delWarmList(WarmActivity.this, userStr);
				
						for (int i = 0; i < total; i++) {
							
							model = new WarmListModel();
							updateWarnlist(list, i, model);

							page1.add(model);
							// Inserted directly, because doInBackground already runs off the UI
							// thread.
							warmListSQLiteDAL.addWarmList(WarmActivity.this,
									model, userStr);

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			try {
				// On the UI thread, before the page-2 rows already shown.
				warmList.addAll(0, page1);
				warmListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Inserts the first model passed under userStr off the UI thread. Failures are only printed.
	 */
	class AsyncSQL extends AsyncTask<WarmListModel, Integer, Integer> {
		@Override
		protected Integer doInBackground(WarmListModel... params) {
			try {
		
				warmListSQLiteDAL.addWarmList(WarmActivity.this, params[0],
						userStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Only redraws the list, which also updates the footer text through getView.
	 */
	final Handler reNewHandler = new Handler() {
		public void handleMessage(Message msg) {

			warmListAdapter.notifyDataSetChanged();

		}
	};

	/**
	 * Row holder kept as the row view's tag, so findViewById runs once per inflated row rather
	 * than on every bind.
	 */
	static class ViewWarm {
		TextView _deviceName;
		TextView _deviceModel;
		TextView _notificationType;
		TextView _geoName;
		TextView _deviceDate;
		TextView _createDate;

	}

	private class WarmListAdapter extends BaseAdapter {

		private Context mContext;

		public WarmListAdapter(Context context) {

			mContext = context;
		}

		public int getCount() {

			// The footer is not counted here; ListView adds it, which is why the scroll listener
			// compares against getCount() - 1.
			return warmList.size();
		}

		/**
		 * Returns the position itself, not the model; callers read warmList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewWarm warmView;
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.warmlist_item, parent, false);
				warmView = new ViewWarm();

				warmView._deviceName = (TextView) convertView
						.findViewById(R.id.warmList_deviceName);
				warmView._deviceModel = (TextView) convertView
						.findViewById(R.id.warmList_deviceModel);
				warmView._notificationType = (TextView) convertView
						.findViewById(R.id.warmList_notificationType);
				warmView._geoName = (TextView) convertView
						.findViewById(R.id.warmList_geoName);
				warmView._deviceDate = (TextView) convertView
						.findViewById(R.id.warmList_deviceDate);
				warmView._createDate = (TextView) convertView
						.findViewById(R.id.warmList_createDate);
				convertView.setTag(warmView);
			} else {
				warmView = (ViewWarm) convertView.getTag();
			}
			res = getResources();
			warmView._deviceName.setText(res
					.getText(R.string.warmlist_deviceName)
					+ warmList.get(position).name);
			warmView._deviceModel.setText(res
					.getText(R.string.warmlist_deviceModel)
					+ warmList.get(position).model);

			notificationType = warmList.get(position).notificationType;
			notificationTypeStr = caseData.returnStr(WarmActivity.this,
					"notificationType", warmList.get(position).notificationType);
			// Types outside 1 to 15, e.g. 0 or 16, show geoName instead of the string mapped by
			// CaseData.
			if (notificationType < 1 || notificationType > 15) {
				notificationTypeStr = warmList.get(position).geoName;
				Log.i("notificationType + notificationTypeStr",
						notificationType + "<================>"
								+ warmList.get(position).geoName);
			}

			warmView._notificationType.setText(res
					.getText(R.string.warmlist_notificationType)
					+ notificationTypeStr);
			warmView._deviceDate.setText(res
					.getText(R.string.warmlist_deviceDate)
					+ warmList.get(position).deviceDate);
			warmView._createDate.setText(res
					.getText(R.string.warmlist_createDate)
					+ warmList.get(position).createDate);
			// The shared footer text is reset each time a row is bound: more while idle with pages
			// left, loading during a fetch, no more data once listMore is false.
			if (listMore) {
				if (!listNow) {
					loadingTxt.setText(R.string.list_more);
				} else {
					loadingTxt.setText(R.string.list_loading);
				}
			} else {
				loadingTxt.setText(R.string.list_nomoredata);
			}

			return convertView;

		}
	}
}
