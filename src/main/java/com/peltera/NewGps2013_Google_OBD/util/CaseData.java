/*
 * Maps server values to display resources and formats values for the screens. Texts and icons are
 * found by building a resource name from a key and a value at run time, so adding a resource with
 * the matching name is enough to cover a new value. The formatting helpers return their input
 * unchanged when it cannot be converted.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 根据返回值取得提示文字、图标
 */
public class CaseData {

	/**
	 * The text of the string resource named key_value, e.g. ("state", 1002) gives state_1002; the
	 * key "notificationType" reads warm_status_N. A value without a text gives "".
	 */
	public String returnStr(Context context, String key, int value) {
		if (key.equals("notificationType")) {
			key = "warm_status";
		}
		// getIdentifier gives 0 when no resource has that name, e.g. state_7 when no such string
		// exists.
		int id = context.getResources().getIdentifier(key + "_" + value, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}

	/**
	 * The marker drawable for a device icon: car_ICON while the status is 1 or 2 (online),
	 * offline_ICON otherwise; car_27 or offline_27 when there is no drawable for the icon.
	 */
	public int returnIconInt(Context context, String iconKey, String statusKey, String icon, int status) {
		// Only icon and status choose the drawable, e.g. icon "5" with status 2 looks up car_5,
		// and with status 0 looks up offline_5.
		String prefix = (status == 1 || status == 2) ? "car_" : "offline_";
		int id = context.getResources().getIdentifier(prefix + icon, "drawable", context.getPackageName());
		if (id == 0) {
			id = (status == 1 || status == 2) ? R.drawable.car_27 : R.drawable.offline_27;
		}
		return id;
	}

	public int returnTrackingIconInt(Context context, String iconKey, String statusKey, String icon, int status) {
		return returnIconInt(context, iconKey, statusKey, icon, status);
	}

	/**
	 * 设置字体: gives every TextView under the group the same system typeface.
	 */
	public static void changeFonts(ViewGroup root, Context context) {
		// Recurses into nested groups, so TextView subclasses such as buttons and edit fields
		// inside them get the typeface too.
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(Typeface.SANS_SERIF);
			} else if (v instanceof ViewGroup) {
				changeFonts((ViewGroup) v, context);
			}
		}
	}

	/**
	 * Speed without decimals, e.g. "45.6" gives "46"; text that is not a number is returned as it
	 * is.
	 */
	public static String StrToIntKm(String speed) {
		try {
			// The pattern "0" rounds half-even, so "2.5" gives "2" and "3.5" gives "4". Null or
			// non-numeric text falls to the catch.
			return new DecimalFormat("0").format(Double.parseDouble(speed));
		} catch (Exception e) {
			return speed;
		}
	}

	/**
	 * Display form of a yyyy-MM-dd HH:mm:ss time, e.g. "2026-12-16 08:05:00" gives
	 * "16/12/2026 08:05"; other text is returned as it is.
	 */
	public static String DateStr(String date) {
		try {
			// Seconds are dropped. The parser is lenient by default, so month 13 rolls into the
			// next year instead of failing.
			return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
		} catch (ParseException e) {
			return date;
		} catch (NullPointerException e) {
			return date;
		}
	}
}
