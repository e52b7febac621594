/*
 * Builds the home screen shown after an account login. It has two tabs, the device list and a
 * "more" page, and registers for push with the user ID that LoginActivity put into AppData. The
 * Back key is caught to show the same exit confirmation as the login tabs.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

public class MainTabhostActivity extends TabActivity {
    
    
    private Resources res;
    private TabHost tabHost; 
    private AppData appData;
    
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabhost);

		appData = (AppData)getApplicationContext();
		
		tabHost = getTabHost();
		res = getResources();
		
		try{
			// Relies on the user ID stored by LoginActivity. Any exception is swallowed, so a push
			// setup failure never stops the tabs from being built.
			appData.initJPush(appData.getUserID());
		}catch(Exception ex){
		}
		
		/* Home **/
		View homeView = View.inflate(this, R.layout.maintabhost_tab, null);
		ImageView tabImage	= (ImageView) homeView.findViewById(R.id.tabImage);
		tabImage.setImageResource(R.drawable.home_tab);
		TextView tabDownTxt = (TextView)homeView.findViewById(R.id.tabDownTxt);
		tabDownTxt.setText(R.string.app_home);
		
		// The home tab lists devices and is index 0, the one selected below.
		Intent homeIntent = new Intent(this,DeviceListActivity.class);
		TabSpec homeSpec=tabHost.newTabSpec("home").setIndicator(homeView).setContent(homeIntent);
		tabHost.addTab(homeSpec);
		
		 /* More **/
        Intent moreIntent = new Intent(this,MoreActivity.class);
        // The "Return" extra tells MoreActivity it was opened from this host; LoginActivity passes
        // "Login" under the same key to the tracking screen.
        moreIntent.putExtra("Return", "MainTabhost");
        View menuView = View.inflate(this, R.layout.maintabhost_tab, null);
        ImageView menuImage	= (ImageView) menuView.findViewById(R.id.tabImage);
        menuImage.setImageResource(R.drawable.more_tab);
        TextView menuDownTxt = (TextView)menuView.findViewById(R.id.tabDownTxt);
        menuDownTxt.setText(R.string.app_more);
        TabSpec menuSpec=tabHost.newTabSpec("more").setIndicator(menuView).setContent(moreIntent);
        tabHost.addTab(menuSpec);       
		
		// Always opens the home tab, whatever tab was last used.
		tabHost.setCurrentTab(0);
		
	}

	/**
	 * 询问对话框
	 */
	protected void dialog() {

		// Confirming finishes this host activity; Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(res.getText(R.string.app_suretoexit));
		builder.setTitle(res.getText(R.string.app_prompt));
		builder.setPositiveButton(res.getText(R.string.app_confirm),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {					
						dialog.dismiss();
						finish();
					}
				});

		builder.setNegativeButton(res.getText(R.string.app_cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	// / 捕获退出事件，此处为返回键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Only Back key-down is intercepted to show the dialog, returning false; all other events
		// use normal dispatch.
		boolean back_state = false;
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: // 返回键
				dialog();
				break;
			default:
				back_state = super.dispatchKeyEvent(event);
				break;
			}
		} else {
			back_state = super.dispatchKeyEvent(event);
		}
		
		return back_state;
	}
	
}
