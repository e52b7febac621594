/*
 * Static helpers that report whether the phone is online, prompting the user to open wireless
 * settings when no network is active, and that check whether a string holds only digits.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 判断设备联网及输入类型
 */
public class Check {

	/**
	 * 判断设备是否在联网状态
	 */
	public static boolean isConnecting(final Context context) {

		boolean result = false;

		ConnectivityManager mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// No active network is the only case that shows the dialog; a network that exists but is
		// disconnected just returns false.
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		if (info != null) {

			int netType = info.getType();

			if (netType == ConnectivityManager.TYPE_WIFI) {

				result = info.isConnected();

			} else if (netType == ConnectivityManager.TYPE_MOBILE) {

				// Mobile data counts only when not roaming, and network types other than Wi-Fi and
				// mobile always give false.
				if (!mTelephony.isNetworkRoaming()) {
					result = info.isConnected();
				}
			}
		} else {
			// Building and showing a dialog here needs a context that can host one, such as an
			// Activity; the method still returns false.
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setIcon(R.drawable.notice)
					.setTitle(R.string.warming_network_Connection_Err)
					.setMessage(R.string.warming_please_Open_Network);

			builder.setPositiveButton(R.string.warming_setting_Network,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							context.startActivity(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}

					})
					.setNeutralButton(R.string.app_cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();

			builder.show();
		}

		return result;
	}

	/**
	 * 利用正则表达式判断字符串是否是数字
	 */
	public static boolean isNumeric(String str) {

		boolean bool = false;

		// An empty string returns false and null throws; otherwise "123" is true, while "12a",
		// "-1" and "1.5" are false, because only ASCII digits match.
		if (str.length() > 0) {
			Pattern pattern = Pattern.compile("^[0-9]*$");
			Matcher isNum = pattern.matcher(str);
			bool = isNum.matches();
		}

		return bool;
	}

}
