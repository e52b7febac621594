/*
 * Keeps one cached set of OBD readings per login key and device in a local SQLite table, with
 * every reading stored as text. Each public method opens the database through open, which creates
 * the table on first use, runs its statement and closes it again, so calls share no connection and
 * need no setup step. A caller chooses between insert and update by first asking
 * selVehicleConditionAnalysisByIDRInt for the row count. Nothing in the table itself enforces one
 * row per key.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewGps2013_Google_OBD.model.VehicleConditionAnalysisModel;
import com.peltera.NewGps2013_Google_OBD.util.Constant;

/**
 * Local store of the latest OBD readings, one row per login key (userStr) and device, in the same
 * SQLite file as the device cache. Errors are printed and swallowed like in DeviceSQLiteDAL.
 */
public class VehicleConditionAnalysisSQLiteDAL
{
	/**
	 * MODE_PRIVATE keeps the file to this app. The CREATE TABLE if not exists lets every method
	 * work on a fresh install.
	 */
	private SQLiteDatabase open(Context context)
	{
		SQLiteDatabase bancoDados = context.openOrCreateDatabase(Constant.SQLITEDATA, Context.MODE_PRIVATE, null);
		bancoDados.execSQL("CREATE TABLE if not exists VehicleCondition (" + "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT," + "[userStr] text," + "[deviceID] INTEGER,"
				+ "[faultCount] text," + "[deviceUtcTime] text," + "[vss] text," + "[rpm] text," + "[ect] text," + "[vpwr] text," + "[loading] text," + "[fuelLv] text,"
				+ "[runTime] text," + "[fuel] text," + "[distance] text" + ")");
		return bancoDados;
	}

	private Object[] values(VehicleConditionAnalysisModel m, String userStr, int deviceID)
	{
		// The order matters: the eleven readings come first and userStr, deviceID last. That
		// matches both the INSERT column list and the UPDATE's SET-then-WHERE placeholders, so one
		// array serves both statements. A new column must go into all three at the same position.
		return new Object[] { m.faultCountStr, m.deviceUtcTimeStr, m.vssStr, m.rpmStr, m.ectStr, m.vpwrStr, m.loadingStr, m.fuelLvStr, m.runTimeStr, m.fuelStr,
				m.distanceStr, userStr, deviceID };
	}

	/**
	 * 查询本地记录数
	 */
	public int selVehicleConditionAnalysisByIDRInt(Context context, String userStr, int deviceID)
	{
		// Stays 0 when the query fails, so an error reads the same as having no stored row.
		int countInt = 0;
		try
		{
			SQLiteDatabase bancoDados = open(context);
			// deviceID is bound as text. SQLite's INTEGER affinity on the column still converts
			// it, so it matches the stored number.
			Cursor cur = bancoDados.rawQuery("SELECT * FROM VehicleCondition WHERE userStr = ? AND deviceID = ?", new String[] { userStr, String.valueOf(deviceID) });
			// Counts every matching row. After repeated inserts for one key this can be more than
			// 1.
			countInt = cur.getCount();
			cur.close();
			bancoDados.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return countInt;
	}

	public void addVehicleConditionAnalysis(Context context, VehicleConditionAnalysisModel model, String userStr, int deviceID)
	{
		try
		{
			SQLiteDatabase bancoDados = open(context);
			// Always adds a new row, even when one already exists for the key. Calling
			// selVehicleConditionAnalysisByIDRInt first is how a caller tells the two cases apart.
			bancoDados.execSQL("INSERT INTO VehicleCondition (faultCount, deviceUtcTime, vss, rpm, ect, vpwr, loading, fuelLv, runTime, fuel, distance, userStr, deviceID)"
					+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", values(model, userStr, deviceID));
			bancoDados.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void updateVehicleConditionAnalysisByID(Context context, VehicleConditionAnalysisModel model, String userStr, int deviceID)
	{
		try
		{
			SQLiteDatabase bancoDados = open(context);
			// Changes every row for this userStr and deviceID. When there is none, it changes
			// nothing and reports no error.
			bancoDados.execSQL("UPDATE VehicleCondition SET faultCount = ?, deviceUtcTime = ?, vss = ?, rpm = ?, ect = ?, vpwr = ?, loading = ?, fuelLv = ?, runTime = ?,"
					+ " fuel = ?, distance = ? WHERE userStr = ? AND deviceID = ?", values(model, userStr, deviceID));
			bancoDados.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The stored readings; fields stay null when there is no row.
	 */
	public VehicleConditionAnalysisModel selVehicleConditionAnalysisByID(Context context, String userStr, int deviceID)
	{
		// Created before the query, so a failure or an empty result still returns an object, never
		// null.
		VehicleConditionAnalysisModel m = new VehicleConditionAnalysisModel();
		try
		{
			SQLiteDatabase bancoDados = open(context);
			Cursor cur = bancoDados.rawQuery("SELECT * FROM VehicleCondition WHERE userStr = ? AND deviceID = ?", new String[] { userStr, String.valueOf(deviceID) });
			// Only the first matching row is read.
			if (cur.moveToFirst())
			{
				// Columns are looked up by name, so the column order of SELECT * does not matter.
				m.faultCountStr = cur.getString(cur.getColumnIndex("faultCount"));
				m.deviceUtcTimeStr = cur.getString(cur.getColumnIndex("deviceUtcTime"));
				m.vssStr = cur.getString(cur.getColumnIndex("vss"));
				m.rpmStr = cur.getString(cur.getColumnIndex("rpm"));
				m.ectStr = cur.getString(cur.getColumnIndex("ect"));
				m.vpwrStr = cur.getString(cur.getColumnIndex("vpwr"));
				m.loadingStr = cur.getString(cur.getColumnIndex("loading"));
				m.fuelLvStr = cur.getString(cur.getColumnIndex("fuelLv"));
				m.runTimeStr = cur.getString(cur.getColumnIndex("runTime"));
				m.fuelStr = cur.getString(cur.getColumnIndex("fuel"));
				m.distanceStr = cur.getString(cur.getColumnIndex("distance"));
			}
			cur.close();
			bancoDados.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m;
	}
}
