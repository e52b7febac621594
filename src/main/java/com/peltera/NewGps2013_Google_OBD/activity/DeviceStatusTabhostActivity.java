/*
 * Hosts three tabs that each run HomeActivity, passing StatusType 0, 1 or 2 to pick all, online or
 * offline devices, under a title bar with search and refresh buttons. The refresh button only
 * broadcasts REFRESHHOME_ACTION. Counts come back in a REFRESHHOMETITLE_ACTION broadcast, which
 * RefreshReceiver writes into the tab labels. The receiver is registered in onCreate and
 * unregistered in onDestroy, so labels update only while this activity exists.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.util.Constant;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

public class DeviceStatusTabhostActivity extends TabActivity{
	
	private TabHost tabHost;
	private Resources res;
	
	private TextView deviceListTittleTxt;
	private ImageView selectBtn;
	private ImageView refreshBtn;
	
	/**
	 * Last counts received; they are used only to build the tab labels.
	 */
	private int all,online,outline;
	
	private RefreshReceiver refreshReceiver;
	
	private TextView allText;
	private TextView onlineText;
	private TextView outlineText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏title
        setContentView(R.layout.devicestatustabhost);  
        
        refreshReceiver=new RefreshReceiver();
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction(Constant.REFRESHHOMETITLE_ACTION);
        // This registration happens before the label views are assigned, but delivery runs on the
        // main thread after onCreate returns, so onReceive never sees them unset.
        registerReceiver(refreshReceiver, intentFilter);
        
        tabHost = this.getTabHost();// 获得TabHost的实例  
        res = getResources(); 
        
        Intent allInetnt = new Intent(this, HomeActivity.class); 
        Intent onLineInetnt = new Intent(this, HomeActivity.class); 
        Intent offLineInetnt = new Intent(this, HomeActivity.class); 
        
        // This extra is the only difference between the three tabs' intents.
        allInetnt.putExtra("StatusType", 0);
        onLineInetnt.putExtra("StatusType", 1);
        offLineInetnt.putExtra("StatusType", 2);
        
        View tab0View = View.inflate(this, R.layout.statustabhost_tab, null);
        allText=(TextView)tab0View.findViewById(R.id.statustabText);
        allText.setText(R.string.app_all);
        // Each tab gets its own inflated indicator, so its label TextView can be rewritten later
        // with a count.
        TabHost.TabSpec tab0Spec = tabHost.newTabSpec("all")
        		.setIndicator(tab0View)
        		.setContent(allInetnt); 
        tabHost.addTab(tab0Spec); 

        View tab1View = View.inflate(this, R.layout.statustabhost_tab, null);
        onlineText=(TextView)tab1View.findViewById(R.id.statustabText);
        onlineText.setText(R.string.app_online);
        TabHost.TabSpec tab1Spec = tabHost.newTabSpec("online")
        		.setIndicator(tab1View)
        		.setContent(onLineInetnt); 
        tabHost.addTab(tab1Spec); 

        View tab2View = View.inflate(this, R.layout.statustabhost_tab, null);
        outlineText=(TextView)tab2View.findViewById(R.id.statustabText);
        outlineText.setText(R.string.app_offline);
        TabHost.TabSpec tab2Spec = tabHost.newTabSpec("offline")
        		.setIndicator(tab2View)
        		.setContent(offLineInetnt); 
        tabHost.addTab(tab2Spec); 
  
        // Opens on the all-devices tab.
        tabHost.setCurrentTab(0);  
        
        selectBtn=(ImageView)findViewById(R.id.main_title_button_left);
        selectBtn.setVisibility(View.VISIBLE);
        selectBtn.setImageResource(R.drawable.search_btn);
        
        refreshBtn=(ImageView)findViewById(R.id.main_title_button_right);
        refreshBtn.setVisibility(View.VISIBLE);
        refreshBtn.setImageResource(R.drawable.refresh_btn);
        
        deviceListTittleTxt=(TextView)findViewById(R.id.main_title_textview_center);
        deviceListTittleTxt.setVisibility(View.VISIBLE);
        deviceListTittleTxt.setText(R.string.app_devicelistTittle);
        
        selectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceStatusTabhostActivity.this,SearchActivity.class);
				startActivity(intent);
			}
		});
        
        refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent refreshIntent =new Intent();
				refreshIntent.setAction(Constant.REFRESHHOME_ACTION);
				// Whatever listens for REFRESHHOME_ACTION does the reload; this activity only
				// changes its labels when a REFRESHHOMETITLE_ACTION arrives.
				sendBroadcast(refreshIntent);
			}
		});
    }
	
	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate; without it the receiver would stay
		// registered after the activity is gone.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
	
	public class RefreshReceiver extends BroadcastReceiver{
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 if (intent.getAction().equals(Constant.REFRESHHOMETITLE_ACTION)){
				 // Bundle.getInt yields 0 for a missing key, so an absent count shows as [0].
				 all=intent.getExtras().getInt("all");
				 online=intent.getExtras().getInt("online");
				 outline=intent.getExtras().getInt("outline");
				 
				 // Each label becomes its base string plus the count in brackets; for example,
				 // all=12 appends "[12]".
				 allText.setText(res.getText(R.string.app_all)+"["+all+"]");
				 onlineText.setText(res.getText(R.string.app_online)+"["+online+"]");
				 outlineText.setText(res.getText(R.string.app_offline)+"["+outline+"]");
				 
				 Log.i("DeviceStatusTabhostActivityRefreshReceiver", "all="+all+"  online="+online+"  outline"+outline);
			 }
		 }
	}
}
