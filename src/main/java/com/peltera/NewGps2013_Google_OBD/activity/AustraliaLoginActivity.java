/*
 * Logs a user in either with a fleet account (loginType 0) or with a device IMEI (loginType 1),
 * and remembers the chosen mode and, if asked, the credentials in a private preferences file. The
 * login button saves or clears the stored pair, then submits LoginThread to a thread pool. That
 * thread calls LoginDAL and posts an empty message to LoginHandler, which reads the result state
 * from the same LoginDAL on the UI thread. On success the handler writes IDs and the time zone
 * into the AppData application object and opens the fleet or the tracking tab screen. A fleet
 * login also starts AstycDeviceDAL to fill in the first device.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewGps2013_Google_OBD.logic.DeviceDAL;
import com.peltera.NewGps2013_Google_OBD.logic.LoginDAL;
import com.peltera.NewGps2013_Google_OBD.model.DeviceInfoModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusModel;
import com.peltera.NewGps2013_Google_OBD.model.UserInfoModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.Check;
import com.peltera.NewGps2014_Australia_Google_OBD.R;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 登录界面 **/
public class AustraliaLoginActivity extends Activity {

    private CheckBox loginRemember; // 记住密码
    private EditText account, password; // 账号、密码
    private Button loginBtn;
    private String accountStr, passwordStr; // 账号、密码
    private TextView login_visit; // 浏览商店网页
    private TextView login_view; // 观看简介
    private TextView Login_Fleet; // 加入车队
    private TextView Login_Web; // 登录网址
    private TextView login_Id_Text;
    private TextView login_Password_Text;
    /**
     * isFleet and loginType always change together: true goes with 1 (IMEI) and false with 0
     * (fleet), both in the toggle and in the restore from preferences.
     */
    private boolean isFleet = true;
    private int loginType = 1;// 登录类型, 0:车队账号 1:IMEI
    
    private Handler LoginHandler; // 登录获取状态的Handler
    private LoginDAL loginDal; // 获取登录的状态信息

    private UserInfoModel userInfo;// 记录登录成功返回的userModel
    private DeviceInfoModel deviceInfo;// 记录登录成功返回的deviceModel
    private boolean isChecked = false;// 记录是否记住密码的状态值
    /**
     * Set from LoginDAL.returnState() in LoginHandler. 0 means success, and any other value is
     * turned into a message by CaseData.returnStr.
     */
    private int state;// 接收返回方法的状态值
    private String toastStr;// 提示信息
    private SharedPreferences sp;// 保存用户数据
    private CaseData caseState;// 登录返回提示信息
    private Intent intent;// 页面间跳转
    /**
     * The application object is cast to AppData; the host, login type, IDs, time zone and device
     * name are stored on it for the screens opened after login.
     */
    private AppData appData;// 全局变量
    private ProgressDialog mProgressDialogSend;// 登录时的等待对话框
    private Resources res;//添加语言支持
    private ExecutorService executorService; // 线程池
    /**
     * Size of the pool created in onCreate; the pool is shut down in onDestroy.
     */
    private static int THREADPOOL_SIZE = 5; // 线程池线程数
    /**
     * Keys kept in this file: url, isSave, loginType, deviceIMEI, and a separate name/password
     * pair for each login type.
     */
    private final String PREFS_NAME = "MY_GPS_UserInfo";// 保存账号密码
    private ArrayList<DeviceStatusModel> deviceList;// 记录实体列表
    private DeviceDAL deviceDAL;// 获得实体类
    /**
     * Created once in onCreate and executed at most once, because a successful fleet login
     * finishes the activity right after starting it.
     */
    private AstycDeviceDAL astycDeviceDAL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.australialoginlayout);

        // 友盟自动升级检查
        UmengUpdateAgent.update(this);
        CaseData.changeFonts((ViewGroup) getWindow().getDecorView(), this);

        // Opened before LoadUserData and the saved-type check below, both of which read from it.
        sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        appData = (AppData) getApplicationContext();
        executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);

        res = getResources();
        loginDal = new LoginDAL();
        // Created on the UI thread, so its messages are handled there and it may update views and
        // show toasts.
        LoginHandler = new LoginHandler();
        deviceDAL = new DeviceDAL();
        astycDeviceDAL = new AstycDeviceDAL();
        // Starts empty and is replaced by the DAL's list only when the first device is loaded.
        deviceList = new ArrayList<DeviceStatusModel>();

        account = (EditText) findViewById(R.id.login_account);
        password = (EditText) findViewById(R.id.login_password);
        loginRemember = (CheckBox) findViewById(R.id.login_checkbox_remember);
        // The checkbox keeps this IMEI wording in both modes; only the label, the toggle text and
        // the hint change.
        loginRemember.setText(R.string.login_remember_numberIMEI);

        login_Id_Text = (TextView) findViewById(R.id.login_Id_Text);
        Login_Fleet = (TextView) findViewById(R.id.Login_Fleet);
        Login_Fleet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips between the two modes. It does not reload saved credentials for the new
                // mode, so the fields keep whatever was typed.
                if (isFleet) {
                    isFleet = false;
                    loginType = 0;
                    login_Id_Text.setText(R.string.australialogin_fleet_name);
                    Login_Fleet.setText(R.string.australialogin_Id);
                    
                    account.setHint(R.string.australialogin_fleet_nameHint);
                } else {
                    isFleet = true;
                    loginType = 1;
                    login_Id_Text.setText(R.string.australialogin_id);
                    Login_Fleet.setText(R.string.australialogin_Fleet);
                    account.setHint(R.string.australialogin_idHint);
                }
            }
        });
        Login_Web = (TextView) findViewById(R.id.Login_Web);
        Login_Web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the address to the system through ACTION_VIEW, usually to a browser.
				Intent urlintent = new Intent();
			 	urlintent.setAction(Intent.ACTION_VIEW);
			 	Uri content_url = Uri.parse("http://www.gps-vendor.example");
			 	urlintent.setData(content_url);
			 	startActivity(urlintent); 
			}
		});
        // 按上次保存的登录类型设置界面
        if (sp.getInt("loginType", -1) == 0) {
            // A stored type of 0 switches the screen to fleet mode. With no stored type (-1) the
            // field defaults (IMEI, 1) stay. Unlike the toggle, this does not change the hint.
            isFleet = false;
            loginType = 0;
            login_Id_Text.setText(R.string.australialogin_fleet_name);
            Login_Fleet.setText(R.string.australialogin_Id);
        } else if (sp.getInt("loginType", -1) == 1) {
            isFleet = true;
            loginType = 1;
            login_Id_Text.setText(R.string.australialogin_id);
            Login_Fleet.setText(R.string.australialogin_Fleet);
        }
        // Runs after the mode is settled, so the fields are filled with the credentials saved for
        // that mode.
        LoadUserData(loginType);

        loginBtn = (Button) findViewById(R.id.login_btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Without a connection the click does nothing: no toast and no dialog.
                    if (Check.isConnecting(AustraliaLoginActivity.this)) {
                        accountStr = account.getText().toString().trim();
                        passwordStr = password.getText().toString().trim();
                        // Both fields were trimmed, so input made only of whitespace counts as
                        // empty.
                        if (accountStr.equals("") || passwordStr.equals("")) {
                            Toast.makeText(AustraliaLoginActivity.this,
                                    R.string.warming_account_password_null,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                            // When unchecked, the current mode's name and password are overwritten
                            // with empty strings; when checked they are stored. In both cases
                            // isSave and loginType are written, so the next launch opens in this
                            // mode.
                            isChecked = loginRemember.isChecked();
                            // 处理是否需要记录密码的情况
                            if (!isChecked) {
                                if (loginType == 0) {
                                    // 删除用户数据
                                    sp.edit().putString("userAccount", "")
                                            .putString("userPassword_Account",
                                                    "")
                                            .putBoolean("isSave", isChecked)
                                            .putInt("loginType", loginType)
                                            .commit();

                                } else if (loginType == 1) {
                                    sp.edit().putString("userNumberIMEI", "")
                                            .putString(
                                                    "userPassword_NumberIMEI",
                                                    "")
                                            .putBoolean("isSave", isChecked)
                                            .putInt("loginType", loginType)
                                            .commit();
                                }

                            } else {
                                // 保存用户数据
                                if (loginType == 0) {
                                    sp.edit()
                                            .putString("userAccount", accountStr)
                                            .putString("userPassword_Account",
                                                    passwordStr)
                                            .putBoolean("isSave", isChecked)
                                            .putInt("loginType", loginType)
                                            .commit();
                                } else if (loginType == 1) {
                                    sp.edit().putString("userNumberIMEI", accountStr)
                                            .putString("userPassword_NumberIMEI",
                                                    passwordStr)
                                            .putBoolean("isSave", isChecked)
                                            .putInt("loginType", loginType)
                                            .commit();// 保存账号密码
                                }

                            }
                            // The task is submitted before the dialog is assigned, yet
                            // LoginHandler's dismiss still finds it. The handler runs on this UI
                            // thread and cannot process the message until this click handler
                            // returns.
                            executorService.submit(new LoginThread());
                            // 显示等待对话框
                            mProgressDialogSend = new ProgressDialog(AustraliaLoginActivity.this);
                            mProgressDialogSend
                                    .setMessage(res
                                            .getText(R.string.app_dialog_logining));
                            // The user can cancel the dialog, but the login still completes and
                            // the handler may still change screens.
                            mProgressDialogSend.setCancelable(true);
                            mProgressDialogSend
                                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            mProgressDialogSend.show();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
        login_visit = (TextView) findViewById(R.id.login_visit);
        login_visit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent urlintent = new Intent();
                urlintent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://www.gps-vendor.example/shop");
                urlintent.setData(content_url);
                startActivity(urlintent);
            }
        });
        login_view = (TextView) findViewById(R.id.login_view);
        login_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent urlintent = new Intent();
                urlintent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://www.gps-vendor.example");
                urlintent.setData(content_url);
                startActivity(urlintent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops new tasks; a LoginThread that is already running is allowed to finish.
        executorService.shutdown();
        super.onDestroy();
    }

    // 读取SP中用户保存的数据
    private void LoadUserData(int loginTypeInt) {
        // 如果是账号登录
        if (loginTypeInt == 0) {
            try {
                sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // 登陆地址
                String urlStr = sp.getString("url", "");
                // Whatever is stored under url, or an empty string if nothing is, becomes the
                // AppData host before any login request.
                appData.setHost(urlStr);

                // 如果是保存了密码的情况下，就直接读取出来并显示
                if (sp.getBoolean("isSave", false)) {
                    String userName = sp.getString("userAccount", "");
                    String userPassword = sp.getString(
                            "userPassword_Account", "");
                    // The fields are filled when at least one of name and password is non-empty. A
                    // saved pair of two empty strings leaves the fields and the checkbox as they
                    // are.
                    if (!"".equals(userName) || !"".equals(userPassword)) {
                        account.setText(userName);
                        password.setText(userPassword);
                        loginRemember.setChecked(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // 如果是IMEI登录
        else if (loginTypeInt == 1) {
            try {
                sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // 登陆地址
                String urlStr = sp.getString("url", "");
                appData.setHost(urlStr);

                // 如果是保存了密码的情况下，就直接读取出来并显示
                if (sp.getBoolean("isSave", false)) {
                    String userName = sp.getString("userNumberIMEI", "");
                    String userPassword = sp.getString(
                            "userPassword_NumberIMEI", "");
                    // Same rule as the account branch, but with the IMEI keys.
                    if (!"".equals(userName) || !"".equals(userPassword)) {
                        account.setText(userName);
                        password.setText(userPassword);
                        loginRemember.setChecked(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 登录的线程
     */
    class LoginThread implements Runnable {

        /**
         * Runs on a pool thread. The typed value is stored under deviceIMEI after getLoginData
         * returns, even for fleet logins and whatever the outcome. If getLoginData throws, no
         * message is sent and the wait dialog stays until the user cancels it.
         */
        public void run() {
            try {
                loginDal.getLoginData(AustraliaLoginActivity.this, accountStr,
                        passwordStr, loginType);// 登录
                // 记录IMEI
                sp.edit().putString("deviceIMEI", accountStr).commit();
                // The message carries no data; it only signals that getLoginData has returned, and
                // LoginHandler reads the state and models back out of loginDal.
                Message msg = LoginHandler.obtainMessage();
                LoginHandler.sendMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Handles the single message from LoginThread on the UI thread and branches on the returned
     * state.
     */
    class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // 获得状态值
                Log.i("LoginThread loginDal.returnState", "In");
                state = loginDal.returnState(); // 登录
                Log.i("LoginThread loginDal.returnState", "Out");
                // 取消等待对话框
                mProgressDialogSend.dismiss();
                Log.i("state", state + "");
                // 如果登录成功
                if (state == 0) {
                    // Example: state 0 with loginType 0 stores userID and time zone, starts the
                    // device fetch and opens MainTabhostActivity. State 0 with loginType 1 stores
                    // the device ID, time zone and name, and opens TrackingTabhostActivity with
                    // the extra Return=Login.
                    appData = (AppData) getApplicationContext();
                    appData.setLoginType(loginType);// 记录加入车队还是登录界面, 0:加入车队 1:登录

                    // 加入车队
                    if (loginType == 0) {
                        userInfo = loginDal.returnUserModel();
                        // 跳转前将userID写入
                        appData.setUserID(userInfo.userID);
                        appData.setTimeZone(userInfo.timeZone);// 跳转前将TimeZone写入
                        // Runs asynchronously. The next screen starts and this one finishes
                        // without waiting, so the device ID and name reach AppData only when
                        // onPostExecute runs.
                        astycDeviceDAL.execute(userInfo.userID);// 取第一个设备
                        Log.v("appData.setUserID", "appData.setUserID="
                                + userInfo.userID);
                        // 跳转到groupList
                        intent = new Intent();
                        intent.setClass(AustraliaLoginActivity.this,
                                MainTabhostActivity.class);

                    }
                    // 用于登录
                    else if (loginType == 1) {

                        // IMEI登录成功后获取设备信息
                        deviceInfo = loginDal.returnDeviceModel();
                        // 跳转前将deviceID写入
                        appData.setDeviceID(deviceInfo.deviceID);
                        appData.setTimeZone(deviceInfo.timeZone);// 添加时区
                        appData.setDeviceName(deviceInfo.deviceName);
                        intent = new Intent();
                        intent.putExtra("Return", "Login");
                        intent.setClass(AustraliaLoginActivity.this,
                                TrackingTabhostActivity.class);
                    }
                    // finish() takes the login screen off the back stack, so pressing back on the
                    // next screen does not return here.
                    startActivity(intent);
                    finish();
                }
                // 如果登录失败，就给出提示信息
                else {
                    // Any non-zero state becomes a message through CaseData.returnStr with the key
                    // state; the dialog was already dismissed above.
                    caseState = new CaseData();
                    toastStr = caseState.returnStr(
                            AustraliaLoginActivity.this, "state", state);
                    Toast.makeText(AustraliaLoginActivity.this, toastStr, Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception ex) {
                // Any exception while reading results or changing screens is reported as an
                // unreachable host, and the dialog is dismissed again.
                ex.printStackTrace();
                // 如果访问地址出错，则提示访问地址错误
                Toast.makeText(
                        AustraliaLoginActivity.this,
                        res.getString(R.string.login_not_connect_host), Toast.LENGTH_LONG).show();
                mProgressDialogSend.dismiss();
            }

        }
    };

    /**
     * Loads the device list for the user ID passed to execute away from the UI thread, then copies
     * the first device into AppData.
     */
    class AstycDeviceDAL extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // Replaces the field with a new DeviceDAL, which onPostExecute then reads on the UI
            // thread.
            deviceDAL = new DeviceDAL();
            deviceDAL.getDeviceData(AustraliaLoginActivity.this, params[0],
                    loginType, true);
            // Returns the DAL's state; onPostExecute treats 0 as success.
            return deviceDAL.returnState();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // An account without devices leaves the device unset.
            if (result == 0 && !deviceDAL.returnDeviceList().isEmpty()) {
                // 获取实体列表
                deviceList = deviceDAL.returnDeviceList();
                // 获得用户的第一个设备的ID
                appData.setDeviceID(deviceList.get(0).id);
                // The time zone again comes from the fleet user, not the device, which matches
                // what LoginHandler stored.
                appData.setTimeZone(userInfo.timeZone);// 添加时区
                appData.setDeviceName(deviceList.get(0).name);// 添加设备名
            }
        }
    }
}
