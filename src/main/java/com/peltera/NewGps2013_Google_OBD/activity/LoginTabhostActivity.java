/*
 * Hosts two tabs that both embed LoginActivity: "Personal" passes LoginType 1 (number/IMEI) and
 * "Fleet" passes LoginType 0 (account). It opens the tab matching the mode saved at the last
 * login. The Back key is caught so the user must confirm before leaving.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.peltera.NewGps2014_Australia_Google_OBD.R;

public class LoginTabhostActivity extends TabActivity {

	/**
	 * Must match LoginActivity's preference file name, since the "loginType" read below is written
	 * there.
	 */
	private final String PREFS_NAME = "MY_GPS_UserInfo";
	
	private TabHost tabHost; 
	private Resources res;
	private SharedPreferences sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabhost);
		
		tabHost = getTabHost();
		res = getResources();	
		
		Intent accountInetnt;
		Intent numberIMEIInetnt;
		
		accountInetnt = new Intent(this,LoginActivity.class);
		numberIMEIInetnt = new Intent(this,LoginActivity.class);
		
		// One activity class serves both tabs; only this extra tells them apart.
		accountInetnt.putExtra("LoginType", 0);
		numberIMEIInetnt.putExtra("LoginType", 1);
		
		/* Login by phone number **/
		View LoginByNumberIMEIView = View.inflate(this, R.layout.logintabhost_tab, null);
		ImageView tabImage_1	= (ImageView) LoginByNumberIMEIView.findViewById(R.id.tabImage);
		tabImage_1.setImageResource(R.drawable.login_phone_tab);
		TextView tabDownTxt_1 = (TextView)LoginByNumberIMEIView.findViewById(R.id.tabDownTxt);
		tabDownTxt_1.setText("Personal");
			
		TabSpec LoginByNumberIMEISpec=tabHost
		.newTabSpec("LoginByNumberIMEI")
		.setIndicator(LoginByNumberIMEIView)
		.setContent(numberIMEIInetnt);
		// Tab indexes follow the order of addTab: the number/IMEI tab is index 0 and the account
		// tab added next is index 1.
		tabHost.addTab(LoginByNumberIMEISpec); 
		
		/* Login by account id **/
		View LoginByAccountView = View.inflate(this, R.layout.logintabhost_tab, null);
		ImageView tabImage_0	= (ImageView) LoginByAccountView.findViewById(R.id.tabImage);
		tabImage_0.setImageResource(R.drawable.login_user_tab);
		TextView tabDownTxt_0 = (TextView)LoginByAccountView.findViewById(R.id.tabDownTxt);
		tabDownTxt_0.setText("Fleet");
			
		TabSpec LoginByAccountIdSpec=tabHost
		.newTabSpec("LoginByAccountId")
		.setIndicator(LoginByAccountView)
		.setContent(accountInetnt);
		tabHost.addTab(LoginByAccountIdSpec); 
		
		sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to 1 when no login has been saved yet, so on first launch the Personal tab
		// opens.
		int loginType = sp.getInt("loginType", 1);
		
		// Maps the stored type to a tab index: type 0 opens index 1 (Fleet), and any other value
		// opens index 0 (Personal).
		if(loginType==0){
			tabHost.setCurrentTab(1);
		}else{
			tabHost.setCurrentTab(0);
		}
		
	}
	
	/**
	 * 询问对话框
	 */
	protected void dialog() {

		// Confirming finishes this tab host, which also ends the embedded login tabs; Cancel only
		// closes the dialog.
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
			
			// Back key-down shows the exit dialog and returns false without default handling.
			// Every other key-down, and every key-up including Back's, goes to normal dispatch.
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
