/*
 * Caches the alarm list per login key in a local SQLite table so it can be shown without a server
 * call. Each method opens the database through open, which creates the table when missing, runs
 * one statement and closes it. To refresh the cache, call delWarmList for the key, then
 * addWarmList for each alarm in turn. selWarm returns them in that same order through the
 * autoincrement indexId.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewGps2013_Google_OBD.model.WarmListModel;
import com.peltera.NewGps2013_Google_OBD.util.Constant;

import java.util.ArrayList;

/**
 * Local cache of the alarm list, one set of rows per login key (userStr), in the same SQLite file
 * as the device cache. Errors are printed and swallowed like in DeviceSQLiteDAL.
 */
public class WarmListSQLiteDAL
{
	private SQLiteDatabase open(Context context)
	{
		SQLiteDatabase bancoDados = context.openOrCreateDatabase(Constant.SQLITEDATA, Context.MODE_PRIVATE, null);
		// indexId is only the row key and the insertion order. The alarm's own id is stored
		// separately and may repeat.
		bancoDados.execSQL("CREATE TABLE if not exists WarmList (" + "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT," + "[id] INTEGER," + "[name] text," + "[model] text,"
				+ "[notificationType] INTEGER," + "[geoName] text," + "[deviceDate] text," + "[createDate] text," + "[userStr] text" + ")");
		return bancoDados;
	}

	/**
	 * 查询报警信息, in the order they were added.
	 */
	public ArrayList<WarmListModel> selWarm(Context context, String userStr)
	{
		ArrayList<WarmListModel> warmList = new ArrayList<WarmListModel>();
		try
		{
			SQLiteDatabase bancoDados = open(context);
			// Rows of other login keys in the shared table are filtered out by userStr.
			Cursor cur = bancoDados.rawQuery("SELECT * FROM WarmList WHERE userStr = ? ORDER BY indexId", new String[] { userStr });
			while (cur.moveToNext())
			{
				WarmListModel warm = new WarmListModel();
				warm.id = cur.getInt(cur.getColumnIndex("id"));
				warm.name = cur.getString(cur.getColumnIndex("name"));
				warm.model = cur.getString(cur.getColumnIndex("model"));
				warm.notificationType = cur.getInt(cur.getColumnIndex("notificationType"));
				warm.geoName = cur.getString(cur.getColumnIndex("geoName"));
				warm.deviceDate = cur.getString(cur.getColumnIndex("deviceDate"));
				warm.createDate = cur.getString(cur.getColumnIndex("createDate"));
				warmList.add(warm);
			}
			cur.close();
			bancoDados.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Empty, never null, when there are no rows or any error occurs.
		return warmList;
	}

	public void delWarmList(Context context, String userStr)
	{
		try
		{
			SQLiteDatabase bancoDados = open(context);
			// Removes only this key's rows; the lists of other login keys stay.
			bancoDados.execSQL("DELETE FROM WarmList WHERE userStr = ?", new Object[] { userStr });
			bancoDados.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void addWarmList(Context context, WarmListModel warm, String userStr)
	{
		try
		{
			SQLiteDatabase bancoDados = open(context);
			// No duplicate check is made, so adding the same alarm twice stores two rows.
			bancoDados.execSQL("INSERT INTO WarmList (id, name, model, notificationType, geoName, deviceDate, createDate, userStr) VALUES (?,?,?,?,?,?,?,?)",
					new Object[] { warm.id, warm.name, warm.model, warm.notificationType, warm.geoName, warm.deviceDate, warm.createDate, userStr });
			bancoDados.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
