/*
 * Keeps the context given at construction and, on each checkUpdate call, passes it to
 * UmengUpdateAgent.update, which carries out the version check.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.content.Context;

import com.umeng.update.UmengUpdateAgent;

/**
 * 版本更新: asks the update service whether a newer version than the given one exists.
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdate(int versionNumber) {
		UmengUpdateAgent.update(mContext);
	}
}
