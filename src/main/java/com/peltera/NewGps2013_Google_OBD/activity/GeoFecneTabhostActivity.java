/*
 * Shows four tabs for one device: tracking, device history, geofence and more. Each tab is an
 * activity launched by its own intent. The caller's "Return" extra is passed unchanged to every
 * tab. Its value "Login" also changes the back key to go to the home screen instead of leaving
 * this screen. The "History" extra decides which tab opens first.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

public class GeoFecneTabhostActivity extends TabActivity {
	
	private TabHost tabHost;

    private Context context;
    
    private Resources res;
    
    private String historyStr="";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trackingtabhost);
    	CaseData.changeFonts( (ViewGroup) getWindow().getDecorView(), this);

		tabHost=this.getTabHost();
		this.context=this;
		res=context.getResources();
		// Missing extras land in the catch and leave historyStr empty. A missing "History" key
		// gives null. Either way the geofence tab opens.
		try
		{
			// getExtras returns null when the intent carries no extras, and the call on it then
			// throws.
			historyStr=this.getIntent().getExtras().getString("History");
		}
		catch (Exception ex)
		{
			historyStr="";
			ex.printStackTrace();
		}
		
		
		// Every tab follows the same pattern: a child intent, an indicator inflated from
		// maintabhost_tab with its own icon and label, and a tag. The tabs are indexed in the
		// order they are added: 0 tracking, 1 history, 2 geofence, 3 more.
		Intent intent0 = new Intent(this,AustraliaTrackingActivity.class);
		// getStringExtra gives null when the caller sent no "Return". The child then receives a
		// null extra.
		intent0.putExtra("Return",this.getIntent().getStringExtra("Return"));
		View tabview0 = View.inflate(context, R.layout.maintabhost_tab, null);
		ImageView tabImage0 =(ImageView)tabview0.findViewById(R.id.tabImage);
		TextView tabText0 = (TextView)tabview0.findViewById(R.id.tabDownTxt);
		tabImage0.setImageResource(R.drawable.tracking_tab);
		tabText0.setText(R.string.app_tracking);
		TabHost.TabSpec spec0=tabHost.newTabSpec("Tracking").setIndicator(tabview0).setContent(intent0);
		tabHost.addTab(spec0);


		Intent intent1 = new Intent(this,DeviceHistoryTimePickerActivity.class);
		intent1.putExtra("Return",this.getIntent().getStringExtra("Return"));
		View tabview1 = View.inflate(context, R.layout.maintabhost_tab, null);
		ImageView tabImage1 =(ImageView)tabview1.findViewById(R.id.tabImage);
		TextView tabText1 = (TextView)tabview1.findViewById(R.id.tabDownTxt);
		tabImage1.setImageResource(R.drawable.history_tab);
		tabText1.setText(R.string.app_deviceshistory);
		TabHost.TabSpec spec1=tabHost.newTabSpec("Devicehistory").setIndicator(tabview1).setContent(intent1);
		tabHost.addTab(spec1);

		Intent intent2 = new Intent(this,AustraliaGeoFecneMapSet.class);
		intent2.putExtra("Return",this.getIntent().getStringExtra("Return"));
		View tabview2 = View.inflate(context, R.layout.maintabhost_tab, null);
		ImageView tabImage2 =(ImageView)tabview2.findViewById(R.id.tabImage);
		TextView tabText2 = (TextView)tabview2.findViewById(R.id.tabDownTxt);
		tabImage2.setImageResource(R.drawable.geofence_tab);
		tabText2.setText(R.string.app_geofence);
		TabHost.TabSpec spec2=tabHost.newTabSpec("GeoFecne").setIndicator(tabview2).setContent(intent2);
		tabHost.addTab(spec2);

		Intent intent3 = new Intent(this,MoreActivity.class);
		intent3.putExtra("Return",this.getIntent().getStringExtra("Return"));
		View tabview3 = View.inflate(context, R.layout.maintabhost_tab, null);
		ImageView tabImage3 =(ImageView)tabview3.findViewById(R.id.tabImage);
		TextView tabText3 = (TextView)tabview3.findViewById(R.id.tabDownTxt);
		tabImage3.setImageResource(R.drawable.more_tab);
		tabText3.setText(R.string.app_more);
		TabHost.TabSpec spec3=tabHost.newTabSpec("more").setIndicator(tabview3).setContent(intent3);
		tabHost.addTab(spec3);

		// The comparison is written from the constant so a null historyStr falls through to the
		// geofence tab instead of throwing.
		if("History".equals(historyStr))
		{
			tabHost.setCurrentTab(1);
		}
		else
		{
			tabHost.setCurrentTab(2);
		}
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
    {
    	// Only a back key-down on a screen launched with "Return" equal to "Login" is handled
    	// here. Any other key event goes to the normal dispatch.
    	if (event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    	{
    		 if ("Login".equals(this.getIntent().getStringExtra("Return")))
    		 {
    			 // Starting the home screen sends the user to the launcher. Returning true
    			 // consumes the event, so the default back handling does not also close this
    			 // activity.
    			 Intent home=new Intent(Intent.ACTION_MAIN);
    			 home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			 home.addCategory(Intent.CATEGORY_HOME);
    			 startActivity(home);
    			 return true;
    		 } 
    	}
		return super.dispatchKeyEvent(event);
	}

}
