/*
 * Shows one month of a device's daily driving distance as a bar chart, with the monthly total and
 * daily average. The month string dateStr, in yyyy-MM form, is the state every control shares: the
 * previous and next buttons shift it by one month, the date picker replaces it, and each resume
 * reloads it. Every change shows the progress dialog and starts an AsyncLoader. The loader fetches
 * the month through DistanceDAL on a background thread, then on the main thread refills the single
 * chart series and repaints. The chart's dataset and renderer are kept across recreation through
 * the saved instance state.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.logic.DistanceDAL;
import com.peltera.NewGps2013_Google_OBD.model.DistanceModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.MDatePickerDialog;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 行驶距离统计
 */
public class DistanceActivity extends Activity {
	private Context context;

	public static final String TYPE = "type";
	private GraphicalView mChartView;
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	private XYSeries mCurrentSeries;
	private XYSeriesRenderer mCurrentRenderer;
	private String mDateFormat;
	private int deviceId;
	private DistanceModel distanceModel;
	private DistanceDAL distanceDAL;
	private AppData appData;
	private String TimeZoneStr;

	/**
	 * Month being shown in yyyy-MM form, the shape dateFormat parses back in the button handlers.
	 */
	private String dateStr;
	private TextView monthDistanceTxt, dayAvgDistanceTxt,distanceTittleTxt;
	private Button beforeBtn, dateBtn, nextBtn;
	private SimpleDateFormat dateFormat;
	/**
	 * The button handlers replace it, and the date-picker listener writes into it, so it is
	 * created in onCreate before that dialog exists.
	 */
	private Calendar calendar;
	private ProgressDialog mProgressDialogDownload;
	private ImageView backButton;
	private Resources res;

	private MDatePickerDialog mDatePickerDialog;

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		mDataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
		mRenderer = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
		// The series that the loads fill must be the one in the restored dataset, which the chart
		// draws (and its renderer the one in the restored renderer); the saved ones are copies of
		// their own once the state went through a parcel.
		mCurrentSeries = mDataset.getSeriesAt(0);
		mCurrentRenderer = mRenderer.getSeriesRendererAt(0);
		mDateFormat = savedState.getString("date_format");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("dataset", mDataset);
		outState.putSerializable("renderer", mRenderer);
		outState.putSerializable("current_series", mCurrentSeries);
		outState.putSerializable("current_renderer", mCurrentRenderer);
		outState.putString("date_format", mDateFormat);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.distancelayout);

		context = this;
		res = context.getResources();
		appData = (AppData) getApplicationContext();

		// Year and month only, so parsing dateStr yields the first day of that month, which keeps
		// month arithmetic from spilling over short months.
		dateFormat = new SimpleDateFormat("yyyy-MM");

		String title = res.getString(R.string.app_distance);

		// The single series that every load clears and refills; its title is the localized
		// distance label.
		XYSeries series = new XYSeries(title);
		mDataset.addSeries(series);
		mCurrentSeries = series;
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(Color.CYAN);
		renderer.setFillBelowLine(false);
		renderer.setFillPoints(true); // 设置是否显示节点
		renderer.setPointStyle(PointStyle.CIRCLE); // 设置点的样式
		renderer.setLineWidth(3);

		mRenderer.addSeriesRenderer(renderer);
		mRenderer.setLabelsTextSize(15); // 设置底部标签文字大小
		mRenderer.setAxisTitleTextSize(20); // 设置轴标题文字的大小
		mRenderer.setChartTitleTextSize(20); // 设置表标题文字的大小
		mRenderer.setAxesColor(Color.BLACK);
		mRenderer.setLabelsColor(Color.BLACK);
		// Fixed axis ranges: X from -1 to 32 leaves room around days 1 to 31, and Y stays at -1 to
		// 300 whatever the month's values.
		mRenderer.setYAxisMin(-1); // 设置Y轴刻度最小值
		mRenderer.setYAxisMax(300);
		mRenderer.setXAxisMin(-1);
		mRenderer.setXAxisMax(32);
		mRenderer.setShowGrid(true); // 显示网格
		mRenderer.setXLabels(15); // 设置X轴刻度个数
		mRenderer.setYLabels(5); // 设置Y轴刻度个数
		mRenderer.setChartTitle(res.getString(R.string.distance_monthDistance));
		mRenderer.setXTitle(res.getString(R.string.avgFuel_date));
		mRenderer.setYTitle(res.getString(R.string.distance_dayDistance));
		mRenderer.setMarginsColor(Color.WHITE);

		mRenderer.setBarSpacing(0.5);

		mRenderer.setFitLegend(true);

		mCurrentRenderer = renderer;

		distanceDAL = new DistanceDAL();
		deviceId = appData.getDeviceID();
		TimeZoneStr = appData.getTimeZone();
		// init needs the inflated layout and res, so it runs after both; it also sets dateStr to
		// the current month before any load.
		init();

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		beforeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Parsing gives the first of the shown month, and adding -1 month rolls across
				// years, so a January value becomes December of the previous year.
				Date nextDate = new Date();
				calendar = Calendar.getInstance();
				try {
					nextDate = dateFormat.parse(dateStr);
					calendar.setTime(nextDate);
					calendar.add(Calendar.MONTH, -1); // 月份减1

					dateStr = dateFormat.format(calendar.getTime());
					setDateBtnTxt(dateStr);

					mProgressDialogDownload.show();

					// A fresh AsyncLoader per request, since an AsyncTask instance can run only
					// once.
					new AsyncLoader().execute(dateStr);

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Date nextDate = new Date();
				calendar = Calendar.getInstance();

				try {
					nextDate = dateFormat.parse(dateStr);
					calendar.setTime(nextDate);
					calendar.add(Calendar.MONTH, 1); // 月份加1
					dateStr = dateFormat.format(calendar.getTime());
					setDateBtnTxt(dateStr);

					mProgressDialogDownload.show();

					new AsyncLoader().execute(dateStr);

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		dateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mDatePickerDialog.show();

			}
		});

		DatePickerDialog.OnDateSetListener dataListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datepicker, int year, int month, int dayOfMonth) {
				// DatePicker months are zero-based, so month is shifted by one and padded to two
				// digits: month 0 gives -01, month 11 gives -12.
				if (month + 1 < 10) {
					dateStr = year + "-0" + (month + 1);
				} else {
					dateStr = year + "-" + (month + 1);
				}
				setDateBtnTxt(dateStr);
				Date date = new Date();
				try {
					// If parsing fails, date keeps the current time, so calendar is set to now
					// while dateStr still holds the picked month.
					date = dateFormat.parse(dateStr);
				} catch (ParseException e) {

					e.printStackTrace();
				}
				calendar.setTime(date);

				mProgressDialogDownload.show();

				new AsyncLoader().execute(dateStr);

			}

		};
		calendar = Calendar.getInstance();

		// The picker opens on the current year and zero-based month.
		mDatePickerDialog = new MDatePickerDialog(this, dataListener, calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH));

	}

	/**
	 * 把时间按照设定格式设置到按钮上
	 * 
	 * @param date
	 */
	private void setDateBtnTxt(String date) {
		dateBtn.setText(date);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume builds the dialog; every resume shows it and reloads dateStr, so
		// returning to the screen shows the month last chosen. One dialog only, so a load still
		// running from before dismisses the dialog on screen, not one no longer referenced.
		if (mProgressDialogDownload == null) {
			mProgressDialogDownload = new ProgressDialog(context);
			mProgressDialogDownload.setMessage(res.getText(R.string.app_dialog_downloading));
			mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialogDownload.setCancelable(false);
		}
		mProgressDialogDownload.show();

		// The result reaches onPostExecute on the main thread only after onResume returns, so
		// mChartView, created just below, already exists when it is repainted.
		new AsyncLoader().execute(dateStr);

		// Built once and bound to mDataset and mRenderer, which onRestoreInstanceState has already
		// replaced by this point; later loads only change the series and repaint.
		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.distance_chart);

			mChartView = ChartFactory.getBarChartView(DistanceActivity.this,
					mDataset, mRenderer, BarChart.Type.DEFAULT);

			layout.addView(mChartView, new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
		}
	}

	private void init() {
		beforeBtn = (Button) findViewById(R.id.distance_beforeBtn);
		dateBtn = (Button) findViewById(R.id.distance_dataBtn);
		nextBtn = (Button) findViewById(R.id.distance_nextBtn);
		monthDistanceTxt = (TextView) findViewById(R.id.distance_monthDistanceTxt);
		dayAvgDistanceTxt = (TextView) findViewById(R.id.distance_dayAvgDistanceTxt);
		distanceTittleTxt = (TextView) findViewById(R.id.main_title_textview_center);
		distanceTittleTxt.setText(res.getString(R.string.distance_distanceTotal));
		distanceTittleTxt.setVisibility(View.VISIBLE);
		backButton = (ImageView) findViewById(R.id.main_title_button_left);
		backButton.setImageResource(R.drawable.back_btn);
		backButton.setVisibility(View.VISIBLE);
		dateStr = getNowTimeStr();

		setDateBtnTxt(dateStr);
	}

	/**
	 * Current month as yyyy-MM in the device's default time zone, not the TimeZoneStr passed to
	 * the loader; returns null only if formatting throws.
	 */
	private String getNowTimeStr() {
		String mTime = null;
		SimpleDateFormat formatter;

		try {
			formatter = new SimpleDateFormat("yyyy-MM");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			mTime = formatter.format(curDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mTime;

	}

	/**
	 * The fetch uses deviceId and TimeZoneStr read in onCreate plus the month string given to
	 * execute.
	 */
	class AsyncLoader extends AsyncTask<String, Integer, DistanceModel> {

		@Override
		protected DistanceModel doInBackground(String... params) {
			try {
				// A fresh empty model first, so if the DAL call throws, that empty model is what
				// onPostExecute receives rather than an earlier month's data.
				distanceModel = new DistanceModel();
				// The DAL fills its own state here and hands the result over through
				// returnDistanceModel, so these two calls must stay in this order.
				distanceDAL.getDistanceData(context, deviceId, params[0],
						TimeZoneStr);
				distanceModel = distanceDAL.returnDistanceModel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return distanceModel;
		}

		@Override
		protected void onPostExecute(DistanceModel result) {
			mProgressDialogDownload.dismiss();
			// Old bars go first so a shorter month or a failed load keeps no points from the
			// previous month.
			mCurrentSeries.clear();
			monthDistanceTxt.setText(res.getString(R.string.distance_totalMonthDistance)
					+ result.monthTotalDistanceStr + "KM");
			dayAvgDistanceTxt.setText(res.getString(R.string.distance_dayAvgDistance)
					+ result.dayAvgDistanceStr + "KM");

			try {
				for (int i = 0; i < result.distanceDataList.size(); i++) {
					// List index i is day i+1, so three values become bars at x = 1, 2 and 3.
					double x = i + 1;
					double value = Double.parseDouble(result.distanceDataList
							.get(i));
					mCurrentSeries.add(x, value);
				}
				mChartView.repaint();

			} catch (Exception e) {
				// A missing list or an entry that is not a number lands here; points added before
				// the failing entry stay, and a zero bar at day 1 is added.
				e.printStackTrace();
				monthDistanceTxt.setText("No Data");
				dayAvgDistanceTxt.setText("No Data");
				for (int i = 0; i < 1; i++) {
					double x = i + 1;
					double value = 0;

					mCurrentSeries.add(x, value);
				}
				mChartView.repaint();

			}

		}
	}

}
