/*
 * Shows the signed-in user's devices in a list, refetches them each time the screen resumes, and
 * opens tracking for the device tapped. onResume starts a DeviceDALAsync whose background step
 * fetches the devices through DeviceDAL. On success its onPostExecute swaps in the new list,
 * rewrites the local SQLite copy stored under userStr, and tells DeviceListAdapter to redraw. The
 * adapter and the click listener both read the deviceStatusModelList field, so they see whichever
 * list the last successful fetch stored. A tap stores the device's id and name in AppData before
 * starting TrackingTabhostActivity.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends Activity {
	
	private TextView tittleText;//标题
	private ImageView backBtn;//返回按钮
	
	/**
	 * Starts empty, so the list shows no rows until the first fetch succeeds; each successful
	 * fetch replaces this reference rather than filling it.
	 */
	private List<DeviceStatusModel> deviceStatusModelList;//数据源
	private DeviceDAL deviceDAL;
	private DeviceSQLiteDAL deviceSQLiteDAL;
	private DeviceDALAsync deviceDALAsync;
	
	private ListView DeviceList_ListView;//列表
	private DeviceListAdapter deviceListAdapter;//适配器
	
	private CaseData caseData;
	private Context context;
	private AppData appData;
	
	private String userStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏title
		setContentView(R.layout.devicelistactivity);
		
		context=this;
		caseData=new CaseData();
		appData = (AppData) getApplicationContext();
		
		// Key for the cached device rows: the user ID followed by a literal 0, so a user ID of 15
		// gives "150".
		userStr=appData.getUserID()+""+0;
		
		deviceStatusModelList=new ArrayList<DeviceStatusModel>();
		deviceDAL=new DeviceDAL();
		deviceSQLiteDAL=new DeviceSQLiteDAL();
		deviceDALAsync=new DeviceDALAsync();
		getView();
	}
	
	/**
	 * 加载VIEW
	 */
	private void getView(){
		
		tittleText=(TextView)findViewById(R.id.main_title_texttitle);
		tittleText.setText(R.string.DeviceList_Title);
		tittleText.setVisibility(View.VISIBLE);
		
		backBtn=(ImageView)findViewById(R.id.main_title_button_leftLog);
		backBtn.setImageResource(R.drawable.leftlog);
		backBtn.setVisibility(View.VISIBLE);
		
		deviceListAdapter=new DeviceListAdapter(context);
		
		DeviceList_ListView=(ListView)findViewById(R.id.DeviceList_ListView);
		DeviceList_ListView.setAdapter(deviceListAdapter);
		DeviceList_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// The position indexes the same list the adapter draws from, so the device stored
				// here is the one in the tapped row.
				appData.setDeviceID(deviceStatusModelList.get(position).id);
				appData.setDeviceName(deviceStatusModelList.get(position).name);
				
				Intent intent = new Intent(context,TrackingTabhostActivity.class);
				// Tells TrackingTabhostActivity that it was opened from this list.
				intent.putExtra("Return", "DeviceList");
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		// An AsyncTask instance can execute only once, so each resume builds a new one; every
		// return to this screen therefore refetches the list.
		deviceDALAsync=new DeviceDALAsync();
		deviceDALAsync.execute(0);
		super.onResume();
	}
	
	/**
	 * 异步获取设备
	 */
	class DeviceDALAsync extends AsyncTask<Integer, Integer, Integer> {
		// Each task keeps its own DeviceDAL, so a later resume's fetch cannot replace the reply
		// that this task's onPostExecute reads.
		private DeviceDAL deviceDAL;
		
		protected Integer doInBackground(Integer... params) {
			deviceDAL=new DeviceDAL();
			// This call blocks on the background thread, and its outcome is read back through
			// returnState().
			deviceDAL.getDeviceData(context,appData.getUserID(),0,true);
			return deviceDAL.returnState();
		}
		protected void onPostExecute(Integer result) {
			// Only state 0 counts as success; any other state leaves the previous list and the
			// cache as they were.
			switch(result){
				case 0:
					deviceStatusModelList = deviceDAL.returnDeviceList();
					// Clearing this user's cached rows before adding the new ones keeps repeated
					// refreshes from piling up duplicate rows.
					deviceSQLiteDAL.delDeviceByUserStr(DeviceListActivity.this, userStr);
					for(int i=0;i<deviceStatusModelList.size();i++){
						deviceSQLiteDAL.addDevices(context, deviceStatusModelList.get(i), userStr);
					}
					// The adapter reads the field directly, so notifying it is enough to show the
					// replaced list.
					deviceListAdapter.notifyDataSetChanged();
					break;
			}
		}
	}
	
	class DeviceListAdapter extends BaseAdapter{

		Context mCotext;
		
		public DeviceListAdapter(Context context){
			mCotext=context;
		}
		
		@Override
		public int getCount() {
			return deviceStatusModelList.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceStatusModelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ItemView holder;
			// Only a freshly inflated row gets its views looked up; a recycled row reuses the
			// holder stored in its tag.
			if(convertView == null){
				holder=new ItemView();
				convertView=LayoutInflater.from(mCotext).inflate(R.layout.devicelistactivity_item, null);
				holder.DeviceName=(TextView)convertView.findViewById(R.id.DeviceName);
				holder.DeviceImei=(TextView)convertView.findViewById(R.id.DeviceImei);
				holder.DeviceState=(TextView)convertView.findViewById(R.id.DeviceState);
				convertView.setTag(holder);
			}else{
				holder=(ItemView) convertView.getTag();
			}
			
			// Status 1 or 2 draws all three texts in Color_58b43f, and any other status, such as
			// 0, uses Color_000000. Both branches set the colour, so a recycled row never keeps
			// the previous device's colour.
			if(1==deviceStatusModelList.get(position).status || 2==deviceStatusModelList.get(position).status){
				holder.DeviceName.setTextColor(context.getResources().getColor(R.color.Color_58b43f));
				holder.DeviceImei.setTextColor(context.getResources().getColor(R.color.Color_58b43f));
				holder.DeviceState.setTextColor(context.getResources().getColor(R.color.Color_58b43f));
			}else{
				holder.DeviceName.setTextColor(context.getResources().getColor(R.color.Color_000000));
				holder.DeviceImei.setTextColor(context.getResources().getColor(R.color.Color_000000));
				holder.DeviceState.setTextColor(context.getResources().getColor(R.color.Color_000000));
			}
			holder.DeviceName.setText(deviceStatusModelList.get(position).name);
			holder.DeviceImei.setText(deviceStatusModelList.get(position).serialnumber);
			// CaseData turns the numeric status into display text under the "status" category.
			holder.DeviceState.setText(caseData.returnStr(DeviceListActivity.this, "status", deviceStatusModelList.get(position).status));
			return convertView;
		}
	}
	
	static final class ItemView{
		TextView DeviceName;//设备名称
		TextView DeviceImei;//设备序列号
		TextView DeviceState;//状态
	}
}
