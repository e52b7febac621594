/*
 * Builds a four-tab screen in which each tab runs a child activity inside the tab host: live
 * tracking, a device-history time picker, geofence map setup and a "more" page. Every child intent
 * gets the same "Return" extra, copied from the intent that started this screen. The back key
 * reads that same extra. When the value is "Login", back sends the user to the home screen, and
 * any other value gets the default behaviour.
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
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

/**
 * 追踪页面
 **/
public class TrackingTabhostActivity extends TabActivity {
  private TabHost tabHost;
  private Context context;
  private Resources res;
  private AppData appData;
  private  int isGT08 = 0;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.trackingtabhost);
    CaseData.changeFonts((ViewGroup) getWindow().getDecorView(), this);
    tabHost = getTabHost();
    context = TrackingTabhostActivity.this;
    res = context.getResources();
    // The application context is cast to AppData, so the app's Application class must be AppData
    // or this line throws ClassCastException.
    appData = (AppData) getApplicationContext();
    // Any exception from the device-ID initialisation is swallowed, so a failure there never stops
    // the tabs from being built.
    try{
      appData.initJPush(appData.getDeviceID());
    }catch(Exception ex){
      
    }
    // 追踪
    final Intent trackingIntent = new Intent(TrackingTabhostActivity.this,AustraliaTrackingActivity.class);
    // 跳转类型
    trackingIntent.putExtra("Return", getIntent().getExtras().getString("Return"));
     // All four indicators are inflated from the same tab layout, and only the image and caption
     // set below differ per tab.
     View traview = View.inflate(context, R.layout.maintabhost_tab, null);
     final ImageView trackingImg = (ImageView) traview.findViewById(R.id.tabImage);
     trackingImg.setImageResource(R.drawable.tracking_tab);
     final TextView trackingTxt = (TextView) traview.findViewById(R.id.tabDownTxt);
     trackingTxt.setText(R.string.app_tracking);
     // Passing an intent to setContent makes the tab host start that activity and embed its window
     // as the tab body, and "Tracking" is the tag that identifies the tab.
     final TabSpec trackingSpec = tabHost.newTabSpec("Tracking").setIndicator(traview).setContent(trackingIntent);
     tabHost.addTab(trackingSpec);

    // 历史轨迹
     final Intent historyIntent = new Intent(TrackingTabhostActivity.this,DeviceHistoryTimePickerActivity.class);
    // 跳转类型
     historyIntent.putExtra("Return", getIntent().getExtras().getString("Return"));
     View history = View.inflate(context, R.layout.maintabhost_tab, null);
     final ImageView historyImg = (ImageView) history.findViewById(R.id.tabImage);
     historyImg.setImageResource(R.drawable.history_tab);
     final TextView historyTxt = (TextView) history.findViewById(R.id.tabDownTxt);
     historyTxt.setText(R.string.app_deviceshistory);
     final TabSpec historySpec = tabHost.newTabSpec("Devicehistory").setIndicator(history).setContent(historyIntent);
     tabHost.addTab(historySpec);

    // 电子围栏
     final Intent geoFenceIntent = new Intent(TrackingTabhostActivity.this,AustraliaGeoFecneMapSet.class);
    // 跳转类型
     geoFenceIntent.putExtra("Return", getIntent().getExtras().getString("Return"));
     View geofence = View.inflate(context, R.layout.maintabhost_tab, null);
     final ImageView geofenceImg = (ImageView) geofence.findViewById(R.id.tabImage);
     geofenceImg.setImageResource(R.drawable.geofence_tab);
     final TextView geofenceTxt = (TextView) geofence.findViewById(R.id.tabDownTxt);
     geofenceTxt.setText(R.string.app_geofence);
     final TabSpec geofenceSpec = tabHost.newTabSpec("GeoFecne").setIndicator(geofence).setContent(geoFenceIntent);
     tabHost.addTab(geofenceSpec);

    // 更多
     final Intent moreIntent = new Intent(TrackingTabhostActivity.this,MoreActivity.class);
    // 跳转类型
     moreIntent.putExtra("Return", getIntent().getExtras().getString("Return"));
     View more = View.inflate(context, R.layout.maintabhost_tab, null);
     final ImageView moreImg = (ImageView) more.findViewById(R.id.tabImage);
     moreImg.setImageResource(R.drawable.more_tab);
     final TextView moreTxt = (TextView) more.findViewById(R.id.tabDownTxt);
     moreTxt.setText(R.string.app_more);
     final TabSpec moreSpec = tabHost.newTabSpec("more").setIndicator(more).setContent(moreIntent);
     tabHost.addTab(moreSpec);

     // Index 0 is the tracking tab, because tabs are indexed in the order they were added.
     tabHost.setCurrentTab(0);
  }

  /**
   * Only a back key-down whose "Return" extra equals "Login" is consumed here, and every other
   * event goes to default dispatch. For example, back pressed with "Return" = "Login" starts the
   * launcher in a new task, so the user is sent home without this screen closing. With "Return" =
   * "Main", or for the back key-up, the event falls through to super.
   */
  @Override
  public boolean dispatchKeyEvent(final KeyEvent event) {
    boolean handled;

    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        // Calling equals on the literal gives false rather than a NullPointerException when the
        // extra string is absent.
        if ("Login".equals(getIntent().getExtras().getString("Return"))) {
          Intent i = new Intent(Intent.ACTION_MAIN);
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          i.addCategory(Intent.CATEGORY_HOME);
          startActivity(i);
          handled = true;
        } else {
          handled = super.dispatchKeyEvent(event);
        }
      } else {
        handled = super.dispatchKeyEvent(event);
      }
    } else {
      handled = super.dispatchKeyEvent(event);
    }

    return handled;
  }
}
