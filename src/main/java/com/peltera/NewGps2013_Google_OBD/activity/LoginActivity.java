/*
 * Shows the login form in one of two modes picked by the "LoginType" extra: 0 for account login
 * and 1 for number/IMEI login. It pre-fills saved credentials from shared preferences, and on a
 * valid tap it saves or clears them before submitting a LoginThread to a small thread pool. The
 * worker calls LoginDAL.getLoginData and posts an empty message to LoginHandler, which runs on the
 * main thread. The handler reads the result, copies the user or device data into AppData and opens
 * the next screen. accountStr, passwordStr and loginType are set on the main thread before each
 * submit and then read by the worker.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.peltera.NewGps2013_Google_OBD.logic.LoginDAL;
import com.peltera.NewGps2013_Google_OBD.model.DeviceInfoModel;
import com.peltera.NewGps2013_Google_OBD.model.UserInfoModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.Check;
import com.peltera.NewGps2013_Google_OBD.util.UpdateManager;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginActivity extends Activity {

    /**
     * Preference file shared with LoginTabhostActivity, which reads the "loginType" written here
     * to choose its opening tab.
     */
    private final String PREFS_NAME = "MY_GPS_UserInfo";
    
    /** 更新及创建文件夹的相关参数 **/
    private final String savePath = "/sdcard/NewGPS2013_android_Baidu/";
    private final String saveFileName = "/sdcard/NewGPS2013_android_Baidu/NewGPS2013_android_Baidu.apk";
    private Handler CheckVersionHandler;
    private int versionNumber;
    
    /**
     * Result code from loginDal.returnState(): 0 means success, and any other value is turned into
     * a message through CaseData.
     */
    private int state = 0;
    private Resources res;
    private boolean isChecked;
    private boolean isAuto;
    
    private EditText account;
    private EditText password;
    
    private Button loginBtn;
    private Button settingBtn;
    private Intent intent;
    private CaseData caseState;
    private LoginDAL loginDal;
    private CheckBox loginRemember;
    private SharedPreferences sp;
    
    private UserInfoModel userInfo;
    private DeviceInfoModel deviceInfo;
    
    private Handler LoginHandler;
    private String accountStr;
    private String passwordStr;
    private ProgressDialog mProgressDialogSend;
    private ProgressDialog mProgressDialogCheck;
    private AppData appData;
    
    /* 初始化线程池的大小*/
    private static int THREADPOOL_SIZE = 5;
    /* 存放线程池的实例*/
    private ExecutorService executorService;
    
    /**
     * Login mode: 0 is account, 1 is number/IMEI. It selects the field hints, the preference keys,
     * and which model LoginHandler reads.
     */
    private int loginType=0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginlayout);
		appData=(AppData)getApplicationContext();

		// Login work runs on this pool, which onDestroy shuts down.
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
		
		// Both handlers are built here on the main thread, so their handleMessage calls run there
		// and may touch views and dialogs.
		CheckVersionHandler = new CheckVersionHandler();
		
		res = this.getResources();
		
		// Defaults to 0 (account mode) when the extra is missing; any value other than 0 or 1
		// keeps the layout's own hints.
		loginType=getIntent().getIntExtra("LoginType", 0);
		Log.v("loginType", "loginType="+loginType);
		
		loginDal = new LoginDAL();
		LoginHandler = new LoginHandler();
		account = (EditText) findViewById(R.id.login_account);
		password = (EditText) findViewById(R.id.login_password);
		loginRemember = (CheckBox)findViewById(R.id.login_checkbox_remember);
		
		if(loginType==0){
			account.setHint(R.string.loginByAccount);
			password.setHint(R.string.loginPassword);
			loginRemember.setText(R.string.login_remember_account);
		}else if(loginType==1){
			account.setHint(R.string.loginByNumberIMEI);
			password.setHint(R.string.loginPassword);
			loginRemember.setText(R.string.login_remember_numberIMEI);
		}
		
		// Must follow the findViewById calls above, because it writes saved values into these
		// fields.
		LoadUserData(loginType);
	
		loginBtn = (Button) findViewById(R.id.login_btn_login);
		loginBtn.setText(R.string.app_login);
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        try {
		            // When Check.isConnecting returns false the click does nothing at all, and no
		            // message is shown.
		            if (Check.isConnecting(LoginActivity.this)){
		            				            				
		                accountStr = account.getText().toString()
		                        .trim();
		                passwordStr = password.getText().toString()
		                        .trim();
		                
		                // Both values are trimmed first, so input made only of spaces counts as
		                // empty and blocks the login.
		                if(accountStr.equals("")||passwordStr.equals("")){
		                	Toast.makeText(LoginActivity.this, R.string.warming_account_password_null,Toast.LENGTH_LONG).show();	                
		                }else{
		                	// With the box unchecked, only the current mode's keys are blanked;
		                	// the other mode's saved pair stays. "isSave" is a single flag for
		                	// both modes, though, so clearing it here also stops LoadUserData from
		                	// pre-filling the other tab.
		                	sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			                isChecked = loginRemember.isChecked();
			                if (!isChecked) {
			                	if(loginType==0){
			                		sp.edit().putString("userAccount", "")
				                    .putString("userPassword_Account", "")
				                    .putBoolean("isSave", isChecked)
				                    .putBoolean("isAuto", isAuto)
				                    .putInt("loginType", 0)
				                    .commit();
			                	}else if(loginType==1){
			                		sp.edit().putString("userNumberIMEI", "")
				                    .putString("userPassword_NumberIMEI", "")
				                    .putBoolean("isSave", isChecked)
				                    .putBoolean("isAuto", isAuto)
				                    .putInt("loginType", 1)
				                    .commit();
			                	}
			                } else {
			                	// With the box checked, the trimmed text is stored under the
			                	// mode-specific keys, so account and number/IMEI credentials are
			                	// kept apart.
			                	if(loginType==0){
			                		sp.edit()
				                      .putString("userAccount", accountStr)
				                      .putString("userPassword_Account", passwordStr)
				                      .putBoolean("isSave", isChecked)
				                      .putBoolean("isAuto", isAuto)
				                      .putInt("loginType", 0)
				                      .commit();
			                	}else if(loginType==1){
			                		sp.edit()
				                      .putString("userNumberIMEI", accountStr)
				                      .putString("userPassword_NumberIMEI", passwordStr)
				                      .putBoolean("isSave", isChecked)
				                      .putBoolean("isAuto", isAuto)
				                      .putInt("loginType", 1)
				                      .commit();
			                	}  			                	
			                }
			                
			                // The task is submitted before the dialog is built. That order still
			                // works because the worker's reply is queued to the main thread and
			                // handled only after this click handler returns, by which time
			                // mProgressDialogSend is set.
			                executorService.submit(new LoginThread());
			                mProgressDialogSend = new ProgressDialog(LoginActivity.this);
			    			mProgressDialogSend.setMessage(res.getText(R.string.app_dialog_logining));
			    			// A cancelled dialog does not stop the login; if the login succeeds,
			    			// the handler still starts the next screen.
			    			mProgressDialogSend.setCancelable(true);
			    			mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    			mProgressDialogSend.show();
			            }                		                             
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    }
		});
		
		settingBtn= (Button) findViewById(R.id.login_btn_setting);
		settingBtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        intent = new Intent();
			    intent.setClass(LoginActivity.this, SettingActivity.class);  
				startActivity(intent);
		    }
		});
		
	}
	
	@Override
	protected void onDestroy() {
		// shutdown refuses new tasks but lets a running login finish, so LoginHandler can still
		// receive its message after this activity is destroyed.
		executorService.shutdown();
		super.onDestroy();
	}
	
	/**
	 * 功能说明：取得当前版本信息<br>
	 * @return
	 * @throws Exception
	 */
	private String getVersionName() throws Exception {
	    PackageManager packageManager = getPackageManager();

	    // Looks up this app's own package with no extra flags and returns its versionName string.
	    PackageInfo packInfo = packageManager.getPackageInfo(
	            getPackageName(), 0);

	    return packInfo.versionName;
	}
	
	/**
	 * The two branches differ only in the preference keys they read. Each first copies the saved
	 * "url" into AppData's host, or "" if none is saved, before any login can run.
	 */
	private void LoadUserData(int Type){
		if(Type==0){
			try{
				sp = this.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
				String urlStr = sp.getString("url", "");
				appData.setHost(urlStr);
				
				if (sp.getBoolean("isSave", false)) {
					String userName = sp.getString("userAccount", "");
					String userPassword = sp.getString("userPassword_Account", "");
					
					// Filling in needs only one non-empty value. For example, a saved name "abc"
					// with password "" still fills both fields and ticks the box.
					if (!"".equals(userName) || !"".equals(userPassword)) {
						account.setText(userName);
						password.setText(userPassword);
						loginRemember.setChecked(true);
					}
					
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}else if(Type==1){
			try{
				sp = this.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
				String urlStr = sp.getString("url", "");
				appData.setHost(urlStr);
				
				if (sp.getBoolean("isSave", false)) {
					String userName = sp.getString("userNumberIMEI", "");
					String userPassword = sp.getString("userPassword_NumberIMEI", "");
					
					if (!"".equals(userName) || !"".equals(userPassword)) {
						account.setText(userName);
						password.setText(userPassword);
						loginRemember.setChecked(true);
					}
					
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 功能：删除安装文件<br>
	 */
	private void deleteApk() {
	    try {
	        File file = new File(saveFileName);
	        if (file.exists()) {
	            // Only a regular file is deleted; a directory at that path is left as it is.
	            if (file.isFile()) {
	                file.delete();
	            }
	        }
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	        
	}
	
	class CheckVersionThread implements Runnable {

        @Override
        public void run() {
            // UpdateManager runs on this background thread, so a looper is prepared first.
            // Looper.loop() then keeps the thread handling its own queue after the check.
            Looper.prepare();

            try {
                UpdateManager update = new UpdateManager(LoginActivity.this);
                update.checkUpdate(versionNumber);
                // Tells CheckVersionHandler on the main thread that the check is done, so it can
                // delete the downloaded file and dismiss mProgressDialogCheck.
                Message msg = CheckVersionHandler.obtainMessage();              
                CheckVersionHandler.sendMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
                mProgressDialogCheck.dismiss();
            }

            Looper.loop();
        }

    }
	
	class CheckVersionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            deleteApk();
            mProgressDialogCheck.dismiss();
        }
    }
	
	/**
	 * If getLoginData throws, no message is sent, so LoginHandler never runs and the spinner stays
	 * up until the user cancels it.
	 */
	class LoginThread implements Runnable {

		@Override
		public void run() {
			try{
				loginDal.getLoginData(LoginActivity.this, accountStr, passwordStr,loginType);
				Message msg = LoginHandler.obtainMessage();              
				LoginHandler.sendMessage(msg);
			}catch(Exception ex){
				ex.printStackTrace();
			}		
		}
		
	}
	
	class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	try{
        		Log.i("LoginThread loginDal.returnState", "In");
    			// Reads the outcome of the getLoginData call that just finished on the worker. The
    			// worker sends its message only after that call returns.
    			state = loginDal.returnState();
    			Log.i("LoginThread loginDal.returnState", "Out");
    			mProgressDialogSend.dismiss();
    			Log.i("state", state+"");
    			
    			// On success the login type is stored in AppData before the mode-specific fields.
    			// finish() then removes this screen, so Back from the next screen does not return
    			// here.
    			if(state == 0){
    				AppData appData = (AppData) getApplicationContext();
    				appData.setLoginType(loginType);
    				if(loginType==0){
    					// Account mode stores the user ID and time zone; MainTabhostActivity later
    					// reads that user ID to call initJPush.
    					userInfo = loginDal.returnUserModel();
            			appData.setUserID(userInfo.userID);
        				appData.setTimeZone(userInfo.timeZone);
        				Log.v("appData.setUserID","appData.setUserID="+userInfo.userID);
        				
        				intent = new Intent();
        			    intent.setClass(LoginActivity.this, MainTabhostActivity.class);  
        				startActivity(intent);
        				finish();
    				}else if(loginType==1){
    					// Device mode stores the device ID, time zone and name, then opens the
    					// tracking screen with "Return" set to "Login".
    					deviceInfo = loginDal.returnDeviceModel();
    					appData.setDeviceID(deviceInfo.deviceID);
        				appData.setTimeZone(deviceInfo.timeZone);
        				appData.setDeviceName(deviceInfo.deviceName);
        				
        				intent = new Intent();
        				intent.putExtra("Return", "Login");
        			    intent.setClass(LoginActivity.this, TrackingTabhostActivity.class);  
        				startActivity(intent);
        				finish();
    				}
    			
    			}else{
    				caseState = new CaseData();
    				// A non-zero state is turned into display text by CaseData under the "state"
    				// key.
    				toastStr = caseState.returnStr(LoginActivity.this, "state", state);
    				Toast.makeText(LoginActivity.this, toastStr, Toast.LENGTH_LONG).show();
    			}
        	}catch(Exception ex){
        		// Any failure while handling the result, such as a missing model, shows the
        		// cannot-connect-to-host message and closes the spinner.
        		ex.printStackTrace();
        		Toast.makeText(LoginActivity.this,res.getString(R.string.login_not_connect_host),Toast.LENGTH_LONG).show();
        		mProgressDialogSend.dismiss();
        	}
            
        }
    }
	
	private String toastStr;
}
