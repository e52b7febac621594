/*
 * Lets the user place a geofence for the current device on a Google map: the user taps the map for
 * the centre, picks the radius on a seek bar in 100 m steps, and sends it with the confirm button,
 * while the reset button deletes the existing fence. onCreate starts AsyncGetLoc, which fetches
 * the car's latest position and drops a red marker there through OverItemT. onResume starts
 * AsyncGetGeofenceList, which fills defultgeofenceModelList. The confirm and reset buttons both
 * check that list. Sending or deleting a fence ends by starting a fresh list fetch. All tasks
 * share one progress dialog: a click handler or onResume shows it, each task's onPostExecute
 * dismisses it, and the back key dismisses it and cancels the tasks.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.peltera.NewGps2013_Google_OBD.logic.DelectGeoFenceDAL;
import com.peltera.NewGps2013_Google_OBD.logic.GetGeofenceListDAL;
import com.peltera.NewGps2013_Google_OBD.logic.GetLocationDAL;
import com.peltera.NewGps2013_Google_OBD.logic.SendGeoFenceDAL;
import com.peltera.NewGps2013_Google_OBD.model.GeofenceModel;
import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.util.ArrayList;
import java.util.List;

public class GeoFecneMapSet extends MapActivity {
	
	private Context context;
	
	private AppData appData;
	
	private MapView mapView;
	private MapController mapController;
	private GeoPoint CarLocationGeopoint;
	private Drawable  marker;//标记地图指针
	private int overlayItemCount=0;
	private GetLocationDAL getLoc;
	private TrackingModel trackingModel;
	
	private ImageView backBtn;
	private Button resetBtn;
	private Button comfirmBtn;
	private SeekBar radiusSeekBar;
	private TextView radiusTxt;
	/**
	 * Seek bar steps, not metres: the radius sent is radiusInt*radiusUnit, so the default 2 gives
	 * 200 M.
	 */
	private int radiusInt=2;
	private TextView tittleCenterTxt;
	
	private String timeZoneStr;
	private int deviceInt;
	
	private SendGeoFenceDAL sendGeoFenceDAL;
	private GetGeofenceListDAL getGeofenceListDAL;
	/**
	 * Fences the server last reported for this device. Confirm adds only while it is empty, and
	 * reset deletes only while it is not.
	 */
	private ArrayList<GeofenceModel> defultgeofenceModelList=new ArrayList<GeofenceModel>();
	private DelectGeoFenceDAL delectGeoFenceDAL;
	
	private int radiusUnit=100;//圆半径单位 100M
	private GeoPoint getopointlist;
	/**
	 * Set by OverItemT.onTap and read by AsyncSendGeoFence as the fence centre. getopointlist and
	 * radiuslistInt below are the centre and metre radius that GeoFecneOverlay draws.
	 */
	private GeoPoint geoPointCircle;
	private int radiuslistInt;
	
	private GeoFecneOverlay geoFecneOverlay;
	private ProgressDialog mProgressDialogSend;//圆环进度条
	/**
	 * These hold the latest instance of each task so dismissDialog can cancel it. Each run makes a
	 * new instance because an AsyncTask can be executed only once.
	 */
	private AsyncGetGeofenceList asyncGetGeofenceList=new AsyncGetGeofenceList();
	private AsyncDelectGeoFence asyncDelectGeoFence=new AsyncDelectGeoFence();
	private AsyncSendGeoFence asyncSendGeoFence=new AsyncSendGeoFence();
	private double CarLocationlatDou=0.0;
	private double CarLocationlngDou=0.0;
	private boolean isAdd =true;//是否添加设置围栏
	private boolean isdeleteAdd =false;//是否删除围栏
	/**
	 * Set once the map is tapped to place the new fence; the confirm button adds only while it is
	 * true.
	 */
	private boolean isExistNewGeoFecne=false;//判断当前有没有新的围栏
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.geofenceset);
		context=this;
		appData=(AppData)getApplicationContext(); 
		trackingModel=new TrackingModel();
			
		getLoc=new GetLocationDAL();

		sendGeoFenceDAL=new SendGeoFenceDAL();
		delectGeoFenceDAL=new DelectGeoFenceDAL();

		deviceInt=appData.getDeviceID();
		timeZoneStr=appData.getTimeZone();
		//-----Google Map
		mapView = (MapView) findViewById(R.id.geofenceMapview_google);      //mapView（地图控件）  
		mapView.setBuiltInZoomControls(true); 
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapController = mapView.getController();
		mapController.setZoom(15);
		mapController = mapView.getController();
		geoFecneOverlay=new GeoFecneOverlay();
		tittleCenterTxt=(TextView)findViewById(R.id.main_title_textview_center);
		tittleCenterTxt.setText(R.string.app_geofence);
		tittleCenterTxt.setVisibility(View.VISIBLE);
		
		backBtn=(ImageView)findViewById(R.id.main_title_button_left);
		backBtn.setImageResource(R.drawable.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		radiusSeekBar=(SeekBar)findViewById(R.id.geoFenceSeekBar);
		radiusSeekBar.setProgress(radiusInt);
		radiusTxt=(TextView)findViewById(R.id.geoFence_SeekBar_CurrentTxt);
		radiusTxt.setText( (radiusInt*radiusUnit)+"M");
		comfirmBtn=(Button)findViewById(R.id.geoFenceComfirmBtn);
		comfirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//已有围栏时不能再添加
				// Two checks must pass: a map tap has happened, and the server lists no fence. For
				// example, a tap with one fence already listed shows geoFence_add_beyond instead
				// of sending.
				if(isExistNewGeoFecne){
					if(defultgeofenceModelList.size()<1){
						asyncSendGeoFence=new AsyncSendGeoFence();
						asyncSendGeoFence.execute(0);
						mProgressDialogSend.show();
					}else {
						Toast.makeText(context, R.string.geoFence_add_beyond, Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(context, R.string.geoFence_add_click, Toast.LENGTH_SHORT).show();
				}
		
			}
		});
		
		resetBtn=(Button)findViewById(R.id.geoFenceResetBtn);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(defultgeofenceModelList.size()<1){
					Toast.makeText(context, R.string.geoFence_status_else, Toast.LENGTH_SHORT).show();
				}else {
					// Clearing the overlays also removes the car marker, so AsyncGetLoc runs again
					// to add it back. Both started tasks share the one dialog, and the first
					// onPostExecute to run dismisses it.
					mapView.getOverlays().clear();
					new AsyncGetLoc().execute(0);
					mProgressDialogSend.show();
					asyncDelectGeoFence=new AsyncDelectGeoFence();
					asyncDelectGeoFence.execute(0);
				}
			}
		});
		mapView.setBuiltInZoomControls(true); 
		mapController = mapView.getController();
		
		// The task starts before the dialog exists, but its onPostExecute runs on the main thread
		// only after onCreate returns, by which point mProgressDialogSend has been built.
		new AsyncGetLoc().execute(0);	
		mProgressDialogSend = new ProgressDialog(context);
        mProgressDialogSend.setMessage(getString(R.string.app_dialog_sending));
        mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialogSend.setCancelable(false);
        mProgressDialogSend.show();
        // The dialog is not cancelable, so this listener is the only way the user can close it
        // early.
        mProgressDialogSend.setOnKeyListener(onKeyListener);//添加按键监听
		radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The radius is kept and shown whether it is chosen before or after the map tap.
				radiusInt=progress;
				radiusTxt.setText((radiusInt*radiusUnit)+"M");
			}
		});
		
	}
	
	/**
	 * Overlay holding one item, the car marker. boundCenterBottom anchors the bottom centre of the
	 * drawable on the point.
	 */
	private class OverItemT extends ItemizedOverlay<OverlayItem>{
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();//存放overlay数组列表
		public OverItemT(Drawable marker,Context context,GeoPoint pt, String name) {
			super(ItemizedOverlay.boundCenterBottom(marker));
			//用给定的经纬度，name和icon刷新overlay，其实可以看出，给定的资源不一样，显示的效果也不一样
			mGeoList.add(new OverlayItem(pt, name, null));
			// populate must follow filling mGeoList, because ItemizedOverlay reads the items
			// through size and createItem.
			populate();
		}
		@Override
		protected OverlayItem createItem(int i) {
			//必须重写的一方法，用来生成特定索引出的overlayitem
			return mGeoList.get(i);
		}
		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {  
            // A tap on the map places the new fence there. Returning true consumes taps on this
            // overlay.
            geoPointCircle=p;
            isExistNewGeoFecne=true;
            return true;  
        }
		@Override
		public int size() {
			//必须重写的一个方法，告诉系统当前有多少overlay在执行
			return mGeoList.size();
		}
		
		@Override
		public boolean onSnapToItem(int x, int y, Point point, MapView mapview) {
			Log.e("ItemizedOverlayDemo", "enter onSnapToItem()!");
			// Returning false means taps near the marker never snap to it.
			return false;
		}
	}
    private void addRedOItem(){
    	// Degrees become integer microdegrees, as GeoPoint needs. For example, -33.865143 becomes
    	// -33865143, and the int cast truncates any further digits.
    	CarLocationGeopoint = new GeoPoint(  
                (int) (CarLocationlatDou*1E6), 
                (int) (CarLocationlngDou*1E6));
    	marker=getResources().getDrawable(R.drawable.iconmarka_red);
    	
    	mapView.getOverlays().add(new OverItemT(marker,this,CarLocationGeopoint, null));
    	// Sets the centre at once, then animates to the same point. Each new location fix
    	// therefore re-centres the map on the car.
    	mapController.setCenter(CarLocationGeopoint);//mapController的位置在中心的位置，
		mapController.animateTo(CarLocationGeopoint); 
		overlayItemCount=mapView.getOverlays().size();
    }
    //返回键关闭进度对话框
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the key-down half of a back press acts. Returning false leaves the event to the
			// dialog, which ignores it because it is not cancelable.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				dismissDialog();
			}
			return false;
		}
	};
	/**
	 * 展示GEO围栏
	 */
	private class GeoFecneOverlay extends Overlay{  
		  
        @Override  
        public void draw(Canvas canvas, MapView mapView, boolean shadow){  
            super.draw(canvas, mapView, shadow);  
            Paint paint=new Paint();  
              
            //设置画笔颜色  
            paint.setColor(Color.BLUE);  
            paint.setDither(true);//设置防抖动  
            paint.setStyle(Paint.Style.STROKE);//设置是画线还是画面  
            paint.setStrokeCap(Paint.Cap.ROUND);//设置画笔形状，影响线端点图形  
            paint.setStrokeJoin(Paint.Join.ROUND);//看API上说的是：设置如何加入会线段  
              
            paint.setStrokeWidth(3);  
              
            //定义画布上的画笔点图形的x y  
            Point point=new Point();  
              
            //要在画布上执行绘制，首先要将地球以经纬度计量转换成以像素计量  
            Projection projection=mapView.getProjection();  
  
            projection.toPixels(getopointlist, point);  
              
            //在画布上画出圆圈  
            canvas.drawCircle(point.x, point.y,projection.metersToEquatorPixels(radiuslistInt), paint);  
        }  
          
    } 
	
	public void dismissDialog() {
		// Does nothing once the activity is finishing or when no dialog is showing. Cancelling
		// with true interrupts the background thread, and a cancelled task runs onCancelled in
		// place of onPostExecute, so it will not dismiss the dialog or show a toast later.
		if (!isFinishing() && mProgressDialogSend != null
				&& mProgressDialogSend.isShowing()) {
			mProgressDialogSend.dismiss();
			asyncGetGeofenceList.cancel(true);
			asyncDelectGeoFence.cancel(true);
			asyncSendGeoFence.cancel(true);
		}
	}

	@Override
	public void onBackPressed() {
		// While the dialog is up, back only closes it and cancels the work, and the activity stays
		// open.
		if (!(mProgressDialogSend != null && mProgressDialogSend.isShowing())) {
			super.onBackPressed();
		} else {
			dismissDialog();
		}
	}
	/**
	 * 获得车最新坐标
	 */
	class AsyncGetLoc extends AsyncTask<Integer, Integer, TrackingModel>{

		@Override
		protected TrackingModel doInBackground(Integer... params) {
			// The DAL keeps the result inside itself, so it must be read back with
			// returnTrackingModel after getDeviceLocData returns.
			getLoc.getDeviceLocData(context, deviceInt, timeZoneStr, "Google");
     		trackingModel=getLoc.returnTrackingModel();
     		
			return trackingModel;
		}
		@Override
		protected void onPostExecute(TrackingModel result) {
			try{
        	// A null result or unparsable coordinates end in the catch. The user sees "No Data"
        	// and no marker is added.
        	CarLocationlatDou=Double.parseDouble(result.latitude);
        	CarLocationlngDou=Double.parseDouble(result.longitude);
        	addRedOItem();//得到车最新坐标后添加车坐标
        	mProgressDialogSend.dismiss();
			}catch (Exception e) {
				Toast.makeText(context, "No Data", Toast.LENGTH_LONG).show();
				mProgressDialogSend.dismiss();
			}

		}
		
	}
	
	class AsyncDelectGeoFence extends AsyncTask<Integer, Integer, String>{

		@Override
		protected String doInBackground(Integer... params) {
			delectGeoFenceDAL.delectGeoFence(context,deviceInt);
			return delectGeoFenceDAL.returnStateStr(context);
		}
		
		@Override
		protected void onPostExecute(String result) {
			try{
			Toast.makeText(context, result, Toast.LENGTH_LONG).show();
			// After a delete, the list is fetched again so it becomes empty and confirm can add a
			// new fence.
			isAdd=true;
			isdeleteAdd=true;
			mProgressDialogSend.dismiss();
			asyncGetGeofenceList=new AsyncGetGeofenceList();
			asyncGetGeofenceList.execute();
			}catch (Exception e) {
				Toast.makeText(context, "Wrong", Toast.LENGTH_LONG).show();
				mProgressDialogSend.dismiss();
			}
		}
		
	}
	
	class AsyncSendGeoFence extends AsyncTask<Integer, Integer, String>{

		@Override
		protected String doInBackground(Integer... params) {
			// Microdegrees back to degrees as text. For example, 22543096 becomes "22.543096".
			String Lat = String.valueOf((double) geoPointCircle.getLatitudeE6()/ 1000000);
			String Lon = String.valueOf((double) geoPointCircle.getLongitudeE6()/ 1000000);
			Log.v("围栏经纬度：", "纬度："+Lat+",经度："+Lon);
			// The radius goes in metres. For example, seek bar progress 5 sends 500.
			sendGeoFenceDAL.sendGeoFence(context, deviceInt, Lat, Lon, radiusInt*radiusUnit);
			return sendGeoFenceDAL.returnStateStr(context);
		}
		
		@Override
		protected void onPostExecute(String result) {
			try{
			// The server's state is shown as it is: set, or why it was refused.
			Toast.makeText(context, result, Toast.LENGTH_LONG).show();
			isAdd=false;
			mProgressDialogSend.dismiss();
			// The list is reloaded so that once the server reports the fence, a second confirm is
			// refused.
			asyncGetGeofenceList=new AsyncGetGeofenceList();
			asyncGetGeofenceList.execute();
			}catch (Exception e) {
				Toast.makeText(context, "Alarm set failure", Toast.LENGTH_LONG).show();
				mProgressDialogSend.dismiss();
			}
			
		}
	}
	
	
	class AsyncGetGeofenceList extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			getGeofenceListDAL = new GetGeofenceListDAL();
			getGeofenceListDAL.getGeofenceList(context, deviceInt, appData.getTimeZone());
			// Returns 0 in every case, so onPostExecute always takes the DAL's list and dismisses
			// the dialog.
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(result==0){
				defultgeofenceModelList=getGeofenceListDAL.returnGeofenceModelList();
				// Shows the number of fences found, for example "0" before any fence is set.
				Toast.makeText(context, defultgeofenceModelList.size()+"", Toast.LENGTH_SHORT).show();
				mProgressDialogSend.dismiss();
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Runs after onCreate and again each time the activity returns to the foreground. This
		// keeps the fence list current before confirm or reset use it.
		asyncGetGeofenceList=new AsyncGetGeofenceList();
		asyncGetGeofenceList.execute();
		mProgressDialogSend.show();
		super.onResume();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
