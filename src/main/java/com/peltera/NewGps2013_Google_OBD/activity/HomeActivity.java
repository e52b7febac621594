/*
 * Shows one status tab of the device list. onCreate builds the adapter and row-click handler,
 * registers for the refresh broadcast and starts DeviceDALAsync. That task asks DeviceDAL for this
 * login's devices in the background, then on the main thread rewrites the SQLite rows kept under
 * cacheKey and calls loadFromSQLite. loadFromSQLite always reads the list back from that cache,
 * whether the fetch worked or not, and broadcasts the all/online/offline counts for the tab
 * labels. DeviceAdapter, OpenTracking and cacheKey are package-level helpers that SearchActivity
 * reuses, so changing them affects both screens.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.logic.DeviceDAL;
import com.peltera.NewGps2013_Google_OBD.logic.DeviceSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.Constant;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of DeviceStatusTabhostActivity: the devices of this login whose status matches the
 * "StatusType" extra (0 all, 1 online, 2 offline), grouped by groupID, read from the SQLite cache
 * after a refresh from DeviceDAL.
 */
public class HomeActivity extends Activity {

	/**
	 * Created in each doInBackground and read again by the same task's onPostExecute to get the
	 * fetched list.
	 */
	private DeviceDAL deviceDAL;
	private DeviceSQLiteDAL deviceSQLiteDAL;

	private ListView deviceExList;// 列表
	private DeviceAdapter homeAdapter;// 适配器

	private RefreshReceiver refreshReceiver;

	private CaseData caseData;
	private Context context;
	private AppData appData;

	/**
	 * Taken from the "StatusType" extra, defaulting to all when the extra is absent, and passed to
	 * the per-group query.
	 */
	private int statusType;
	/**
	 * 0 is a fleet login keyed by user ID; any other value is a device login keyed by device ID.
	 */
	private int loginType;
	private String userStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);

		context = this;
		caseData = new CaseData();
		appData = (AppData) getApplicationContext();
		deviceSQLiteDAL = new DeviceSQLiteDAL();

		statusType = getIntent().getIntExtra("StatusType", 0);
		loginType = appData.getLoginType();
		// The key under which this tab writes and reads its cached rows; see cacheKey for a worked
		// example.
		userStr = cacheKey(appData);

		homeAdapter = new DeviceAdapter(context, caseData);
		deviceExList = (ListView) findViewById(R.id.deviceExList);
		deviceExList.setAdapter(homeAdapter);
		deviceExList.setOnItemClickListener(new OpenTracking(appData));

		// The tab host's refresh button asks every tab to reload through this broadcast.
		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.REFRESHHOME_ACTION);
		// The receiver is registered here and unregistered in onDestroy, so every tab of the host
		// reloads on a refresh, even one that is not currently shown.
		registerReceiver(refreshReceiver, intentFilter);

		// The first load; doInBackground ignores its argument.
		new DeviceDALAsync().execute(0);
	}

	@Override
	protected void onDestroy() {
		// This must pair with the registerReceiver in onCreate; an unregistered receiver would
		// outlive the activity.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	/**
	 * Fetches the devices off the main thread; the cache and the list are updated in
	 * onPostExecute.
	 */
	class DeviceDALAsync extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Any exception becomes state -1, which onPostExecute handles like any other non-zero
		 * state: the cache is kept and re-listed.
		 */
		protected Integer doInBackground(Integer... params) {
			try {
				deviceDAL = new DeviceDAL();
				if (loginType == 0) {
					deviceDAL.getDeviceData(context, appData.getUserID(), loginType, true);
				} else {
					deviceDAL.getDeviceData(context, appData.getDeviceID(), loginType, true);
				}
				// returnState is the DAL's reply code; only 0 counts as success in onPostExecute.
				return deviceDAL.returnState();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		protected void onPostExecute(Integer result) {
			// Only state 0 replaces this key's cached rows; otherwise the old cache is listed.
			if (result == 0) {
				ArrayList<DeviceStatusModel> list = deviceDAL.returnDeviceList();
				// The old rows for this key are deleted before the new ones are inserted, so
				// devices gone from the reply also vanish. An empty successful reply leaves the
				// key with no rows.
				deviceSQLiteDAL.delDeviceByUserStr(context, userStr);
				for (int i = 0; i < list.size(); i++) {
					deviceSQLiteDAL.addDevices(context, list.get(i), userStr);
				}
			}
			// This runs in every case, so a failed fetch still shows the last cached devices
			// rather than an empty list.
			loadFromSQLite();
		}
	}

	/**
	 * Lists the cached devices of this tab's status, group by group in the order the groups first
	 * appear in the cache, and sends the counts for the tab labels.
	 */
	private void loadFromSQLite() {
		// groupIDList keeps each groupID once, in first-seen order. Cache groups 5, 3, 5, 7 give
		// [5, 3, 7], and the list then shows group 5's matching devices, then group 3's, then
		// group 7's.
		ArrayList<Integer> groupIDList = new ArrayList<Integer>();
		ArrayList<DeviceStatusModel> allList = deviceSQLiteDAL.getDeviceLocation(context, userStr);
		for (int i = 0; i < allList.size(); i++) {
			if (!groupIDList.contains(allList.get(i).groupID)) {
				groupIDList.add(allList.get(i).groupID);
			}
		}
		ArrayList<DeviceStatusModel> list = new ArrayList<DeviceStatusModel>();
		for (int i = 0; i < groupIDList.size(); i++) {
			// Filtering by statusType happens in this per-group query, so a group with no device
			// of this status adds nothing.
			list.addAll(deviceSQLiteDAL.selDeviceByGroupIDAndStatusInt(context, groupIDList.get(i), statusType, userStr));
		}
		homeAdapter.setList(list);

		Intent titleIntent = new Intent();
		titleIntent.setAction(Constant.REFRESHHOMETITLE_ACTION);
		// The counts always cover all three statuses under this key, whatever statusType is, so
		// every tab sends the same numbers. Receivers must read the offline count under the key
		// "outline".
		titleIntent.putExtra("all", deviceSQLiteDAL.selDeviceByDeviceStatus(context, userStr, 0));
		titleIntent.putExtra("online", deviceSQLiteDAL.selDeviceByDeviceStatus(context, userStr, 1));
		titleIntent.putExtra("outline", deviceSQLiteDAL.selDeviceByDeviceStatus(context, userStr, 2));
		sendBroadcast(titleIntent);
	}

	/**
	 * Reloads on the RefresHome broadcast.
	 */
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.REFRESHHOME_ACTION.equals(intent.getAction())) {
				// Each broadcast needs a new task object, because an AsyncTask instance can be
				// executed only once.
				new DeviceDALAsync().execute(0);
			}
		}
	}

	/**
	 * The key of this login's cached devices, the same as DeviceListActivity and
	 * MapLocationActivity use: the user ID (fleet) or device ID followed by the login type.
	 */
	static String cacheKey(AppData appData) {
		int loginType = appData.getLoginType();
		// The empty string makes + join the two values as text: user ID 42 with login type 0 gives
		// "420", and device ID 42 with type 1 gives "421".
		return (loginType == 0 ? appData.getUserID() : appData.getDeviceID()) + "" + loginType;
	}

	/**
	 * A tap on a device row puts the device in AppData and opens its tracking; also used by
	 * SearchActivity.
	 */
	static class OpenTracking implements AdapterView.OnItemClickListener {
		private AppData appData;

		OpenTracking(AppData appData) {
			this.appData = appData;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The model comes from the adapter through getItemAtPosition, so any list whose
			// adapter holds DeviceStatusModel items works, as in HomeActivity and SearchActivity.
			DeviceStatusModel device = (DeviceStatusModel) parent.getItemAtPosition(position);
			appData.setDeviceID(device.id);
			appData.setDeviceName(device.name);

			Intent intent = new Intent(parent.getContext(), TrackingTabhostActivity.class);
			// Taps from SearchActivity also pass "Home" here.
			intent.putExtra("Return", "Home");
			parent.getContext().startActivity(intent);
		}
	}

	/**
	 * Device rows of devicelistitemview (name, car, status text and car icon); also used by
	 * SearchActivity.
	 */
	static class DeviceAdapter extends BaseAdapter {
		private Context context;
		private CaseData caseData;
		private List<DeviceStatusModel> list = new ArrayList<DeviceStatusModel>();

		DeviceAdapter(Context context, CaseData caseData) {
			this.context = context;
			this.caseData = caseData;
		}

		void setList(List<DeviceStatusModel> list) {
			// The caller's list is kept as the same object, not copied, and the view redraws at
			// once.
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they change whenever setList supplies a different list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView holder;
			// Rows are recycled. A view is inflated and its children cached in an ItemView tag
			// only when convertView is null; recycled rows reuse the tag, so every field below
			// must be set on each call.
			if (convertView == null) {
				holder = new ItemView();
				// Inflated with a null parent, so the row root's layout parameters from the XML
				// are not applied.
				convertView = LayoutInflater.from(context).inflate(R.layout.devicelistitemview, null);
				holder.deviceImage = (ImageView) convertView.findViewById(R.id.deviceStatus_Image);
				holder.deviceName = (TextView) convertView.findViewById(R.id.deviceStatus_Name);
				holder.deviceCar = (TextView) convertView.findViewById(R.id.deviceStatus_Car);
				holder.deviceStatus = (TextView) convertView.findViewById(R.id.deviceStatus_Status);
				convertView.setTag(holder);
			} else {
				holder = (ItemView) convertView.getTag();
			}
			DeviceStatusModel model = list.get(position);
			holder.deviceName.setText(model.name);
			holder.deviceCar.setText(model.car);
			holder.deviceStatus.setText(caseData.returnStr(context, "status", model.status));
			// The icon depends on both the model's icon and its status, so the same car changes
			// image when its status changes.
			holder.deviceImage.setImageResource(caseData.returnIconInt(context, "icon", "status", model.icon, model.status));
			return convertView;
		}
	}

	/**
	 * A holder cached on each row view as its tag, so recycled rows skip findViewById.
	 */
	static final class ItemView {
		ImageView deviceImage;// 车图标
		TextView deviceName;// 设备名称
		TextView deviceCar;// 车牌号
		TextView deviceStatus;// 状态
	}
}
