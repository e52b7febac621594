/*
 * Shows the about screen with a plain window, applies the CaseData font change to every view under
 * the window's decor view, and fills the shared title bar with the about title, a back arrow and a
 * left logo. Tapping the back arrow finishes the activity.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

/** 关于软件 **/
public class AboutActivity extends Activity {
    private ImageView button_Back;
    private TextView textview_title;
    private TextView aboutContentTxt;
    private ImageView leftLog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aboutlayout);
        // Runs after setContentView so that the inflated layout is already under the decor view
        // and gets the changed fonts.
        CaseData.changeFonts((ViewGroup)getWindow().getDecorView(),this);
        // Must run before the listener below is set, because button_Back stays null until initView
        // looks it up.
        initView();
        
        button_Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    /**
     * 初始化控件信息
     */
    private void initView() {
    	// 标题
        textview_title = (TextView) findViewById(R.id.main_title_texttitle);
        textview_title.setText(R.string.About_Title);
		textview_title.setVisibility(View.VISIBLE);
		// 返回按钮
		button_Back = (ImageView) findViewById(R.id.main_title_button_left);
		button_Back.setImageResource(R.drawable.back_arrow);
		button_Back.setVisibility(View.VISIBLE);
		// 标题栏图标显示
		leftLog = (ImageView) findViewById(R.id.main_title_button_leftLog);
		leftLog.setImageResource(R.drawable.leftlog);
		leftLog.setVisibility(View.VISIBLE);
    }
	
}
