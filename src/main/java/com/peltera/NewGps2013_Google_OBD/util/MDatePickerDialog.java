/*
 * Opens a year-and-month picker built on the platform date dialog.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 只选择年月的日期对话框: the spinner date picker with its day field hidden; the listener gets
 * day 1 of the chosen month.
 */
public class MDatePickerDialog extends DatePickerDialog {

	public MDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear) {
		super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, year, monthOfYear, 1);
		// The day spinner is found by the platform's internal id name "day". Where no such view
		// exists, the day field simply stays visible and the dialog still works.
		View day = getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
		if (day != null) {
			day.setVisibility(View.GONE);
		}
	}
}
