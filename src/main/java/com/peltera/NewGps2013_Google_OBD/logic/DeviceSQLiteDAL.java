/*
 * Caches device records for each user account in a private SQLite table named Devices, and the
 * userStr column keeps several accounts apart in one database file. Each method opens the database
 * named by Constant.SQLITEDATA by itself, runs one statement or query and, on the normal path,
 * closes it again. Any exception is caught and printed, so callers get 0, an empty list or a
 * partial list instead of an error. Writers add whole rows or refresh only status and position.
 * Readers count rows in a status bucket or build DeviceStatusModel lists. Several methods repeat
 * the CREATE TABLE so they work even if createDeviceTable never ran.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusSEModel;
import com.peltera.NewGps2013_Google_OBD.util.Constant;

import java.util.ArrayList;

public class DeviceSQLiteDAL
{
	/**
	 * 创建Devices表
	 */
	public void createDeviceTable(Context context)
	{
		try
		{
			SQLiteDatabase bancoDados = context.openOrCreateDatabase(Constant.SQLITEDATA, Context.MODE_PRIVATE, null);
			// Because of "if not exists", this does nothing once Devices exists, so the columns
			// are whichever CREATE ran first. Every definition in this class has the same 14
			// columns, ending with serialnumber.
			bancoDados.execSQL("CREATE TABLE if not exists Devices (" + "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT," + "[id] INTEGER," + "[name] text," + "[groupID] INTEGER,"
					+ "[car] text," + "[status] INTEGER," + "[icon] text," + "[userStr] text," + "[lat] text," + "[lng] text," + "[acc] INTEGER," + "[isGT08] INTEGER," + "[isShowAcc] INTEGER,"
					+ "[serialnumber] text" + ")");
			bancoDados.close();
		}
		catch (Exception e)
		{
			// A failure here is only printed. Methods that lack their own CREATE then fail their
			// query and fall back to 0 when the table is missing.
			System.out.println(e);
		}
	}

	/**
	 * 查询设备表中的数据
	 */
	public int selDeviceByUserStrRInt(Context context, String userStr)
	{
		// Counts every cached row for userStr. Returns 0 when the query fails.
		int countInt = 0;
		try
		{
			SQLiteDatabase bancoDados = context.openOrCreateDatabase(Constant.SQLITEDATA, Context.MODE_PRIVATE, null);
			// String.format gets no arguments here, so it returns the text unchanged; userStr is
			// bound to the ? parameter and is not spliced into the SQL.
			String sql = String.format("SELECT * FROM Devices WHERE userStr = ?");
			Cursor cur = bancoDados.rawQuery(sql, new String[] { userStr });

			// Zero matching rows gives 0, which is also the value returned when the query fails,
			// so callers cannot tell the two apart.
			countInt = cur.getCount();

			cur.close();
			bancoDados.close();

		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		return countInt;
	}

	/**
	 * Removes every cached row for userStr and leaves the rows of other accounts alone; if the
	 * delete fails, the error is printed and the rows stay.
	 */
	public void delDeviceByUserStr(Context context, String userStr)
	{
		try
		{
			SQLiteDatabase bancoDados = context.openOrCreateDatabase(Constant.SQLITEDATA, Context.MODE_PRIVATE, null);
			String sql = String.format("DELETE FROM Devices WHERE userStr = ?");
			bancoDados.execSQL(sql, new Object[] { userStr });
			bancoDados.close();
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}

	/**
	 * Appends one row per call and checks for no existing id. Calling it twice for the same device
	 * stores two rows, and the counts from selDeviceByUserStrRInt grow by two.
	 */
	public void addDevices(Context context, DeviceStatusModel deviceStatusMode, String userStr)
	{
		try
		{
			SQLiteDatabase bancoDados = context.openOrCreateDatabase(Constant.SQLITEDATA, Context.MODE_PRIVATE, null);
			try
			{
				// The same 14 columns as every other definition here; serialnumber is the last.
				bancoDados.execSQL("CREATE TABLE if not exists Devices (" + "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT," + "[id] INTEGER," + "[name] text," + "[groupID] INTEGER,"
						+ "[car] text," + "[status] INTEGER," + "[icon] text," + "[userStr] text," + "[lat] text," + "[lng] text," + "[acc] INTEGER," + "[isGT08] INTEGER,"
						+ "[isShowAcc] INTEGER," + "[serialnumber] text" + ")");
				// The INSERT names no columns, so values bind by position: NULL lets AUTOINCREMENT
				// assign indexId, then 13 values in table order ending with serialnumber. If it
				// fails, the error is printed, no row is added and the connection is still closed.
				bancoDados.execSQL("INSERT INTO Devices VALUES " + "(NULL, ?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { deviceStatusMode.id, deviceStatusMode.name, deviceStatusMode.groupID,
						deviceStatusMode.car, deviceStatusMode.status, deviceStatusMode.icon, userStr, deviceStatusMode.lat, deviceStatusMode.lng, deviceStatusMode.acc, deviceStatusMode.isGT08,
						deviceStatusMode.isShowAcc, deviceStatusMode.serialnumber });
			}
			finally
			{
				bancoDados.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes only status, lat and lng on rows where both id and userStr match; name, group,
	 * icon and the other columns keep what addDevices stored. If no row matches, nothing changes
	 * and no error is raised.
	 */
	public void updateDevicesByDeviceIDAll(Context context, DeviceStatusSEModel deviceStatusSEMode, String userStr)
	{
		try
		{
			SQLiteDatabase bancoDados = context.openOrCreateDatabase(Constant.SQLITEDATA, Context.MODE_PRIVATE, null);
			String sql = String.format("UPDATE Devices SET status = ? ,lat = ? ,lng = ? WHERE id = ? AND userStr = ?");
			bancoDados.execSQL(sql, new Object[] { deviceStatusSEMode.status, deviceStatusSEMode.lat, deviceStatusSEMode.lng, deviceStatusSEMode.id, userStr });
			bancoDados.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 按状态查询设备的数量
	 */
	public int selDeviceByDeviceStatus(Context context, String userStr, int statusInt)
	{
		int countInt = 0;
		try
		{
			String sql = null;
			// statusInt picks a bucket: 0 counts all rows, 1 counts rows with status 1 or 2, and 2
			// counts rows with status 0, 3 or 4. For example, rows with statuses 1, 3 and 2 give
			// counts of 3, 2 and 1. Any other value leaves sql null.
			switch (statusInt)
			{
				case 0:
					sql = String.format("SELECT * FROM Devices Where userStr = ?");
					break;
				case 1:
					sql = String.format("SELECT * FROM Devices Where status IN (1,2) AND userStr = ?");
					break;
				case 2:
					sql = String.format("SELECT * FROM Devices Where status IN (0,3,4) AND userStr = ?");
					break;
			}
			// Unlike the list readers, this method runs no CREATE first, so before the table
			// exists the query throws and 0 is returned.
			SQLiteDatabase bancoDados = context.openOrCreateDatabase(Constant.SQLITEDATA, Context.MODE_PRIVATE, null);
			Cursor cur = bancoDados.rawQuery(sql, new String[] { userStr });

			countInt = cur.getCount();

			cur.close();
			bancoDados.close();

		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		return countInt;
	}

	/**
	 * Uses the same three status buckets as selDeviceByDeviceStatus, but only within one groupID,
	 * and it returns the matching rows instead of counting them.
	 */
	public ArrayList<DeviceStatusModel> selDeviceByGroupIDAndStatusInt(Context context, int groupID, int statusInt, String userStr)
	{
		ArrayList<DeviceStatusModel> DeviceStatusList = new ArrayList<DeviceStatusModel>();
		String sql = null;
		try
		{
			SQLiteDatabase bancoDados = context.openOrCreateDatabase(Constant.SQLITEDATA, Context.MODE_PRIVATE, null);
			bancoDados.execSQL("CREATE TABLE if not exists Devices (" 
					+ "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "[id] INTEGER," 
					+ "[name] text,"
					+ "[groupID] INTEGER," 
					+ "[car] text," 
					+ "[status] INTEGER," 
					+ "[icon] text," 
					+ "[userStr] text," 
					+ "[lat] text," 
					+ "[lng] text," 
					+ "[acc] INTEGER," 
					+ "[isGT08] INTEGER,"
					+ "[isShowAcc] INTEGER," 
					+ "[serialnumber] text" 
					+ ")");
			
			switch (statusInt)
			{
				case 0:
					// groupID is an int, so it goes into the SQL text as digits, while userStr is
					// still bound as a parameter.
					sql = String.format("SELECT * FROM Devices Where groupID = " + groupID + " AND userStr = ?");
					break;
				case 1:
					sql = String.format("SELECT * FROM Devices Where groupID = " + groupID + " AND status IN (1,2) AND userStr = ?");
					break;
				case 2:
					sql = String.format("SELECT * FROM Devices Where groupID = " + groupID + " AND status IN (0,3,4) AND userStr = ?");
					break;
			}
			// If a read throws, the rows read so far are still returned.
			Cursor cur = bancoDados.rawQuery(sql, new String[] { userStr });
			// Columns are looked up by name on each row, so the column order in the table does not
			// matter here; indexId and userStr are not copied into the model.
			while (cur.moveToNext())
			{
				DeviceStatusModel _DeviceStatus = new DeviceStatusModel();
				_DeviceStatus.id = cur.getInt(cur.getColumnIndex("id"));
				_DeviceStatus.name = cur.getString(cur.getColumnIndex("name"));
				_DeviceStatus.groupID = cur.getInt(cur.getColumnIndex("groupID"));
				_DeviceStatus.car = cur.getString(cur.getColumnIndex("car"));
				_DeviceStatus.status = cur.getInt(cur.getColumnIndex("status"));
				_DeviceStatus.icon = cur.getString(cur.getColumnIndex("icon"));
				_DeviceStatus.lat = cur.getString(cur.getColumnIndex("lat"));
				_DeviceStatus.lng = cur.getString(cur.getColumnIndex("lng"));
				_DeviceStatus.acc = cur.getInt(cur.getColumnIndex("acc"));
				_DeviceStatus.isGT08 = cur.getInt(cur.getColumnIndex("isGT08"));
				_DeviceStatus.isShowAcc = cur.getInt(cur.getColumnIndex("isShowAcc"));
				_DeviceStatus.serialnumber = cur.getString(cur.getColumnIndex("serialnumber"));
				DeviceStatusList.add(_DeviceStatus);
			}
			cur.close();
			bancoDados.close();
			return DeviceStatusList;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return DeviceStatusList;
	}

	/**
	 * 根据条件查询设备
	 */
	public ArrayList<DeviceStatusModel> searchDevice(Context context, String conditionStr, String userStr)
	{
		ArrayList<DeviceStatusModel> DeviceStatusList = new ArrayList<DeviceStatusModel>();
		try
		{
			SQLiteDatabase bancoDados = context.openOrCreateDatabase(Constant.SQLITEDATA, Context.MODE_PRIVATE, null);
			bancoDados.execSQL("CREATE TABLE if not exists Devices (" + "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT," + "[id] INTEGER," + "[name] text," + "[groupID] INTEGER,"
					+ "[car] text," + "[status] INTEGER," + "[icon] text," + "[userStr] text," + "[lat] text," + "[lng] text," + "[acc] INTEGER," + "[isGT08] INTEGER,"
					+ "[isShowAcc] INTEGER," + "[serialnumber] text" + ")");
			// Both LIKE patterns get the same value, wrapped in % on both sides, so the term
			// matches anywhere in name or car. For example, "12" becomes "%12%" and matches a car
			// "AB123". SQLite LIKE ignores ASCII case, and any % or _ inside conditionStr still
			// acts as a wildcard. An empty term gives "%%", which matches every row of the user
			// whose name or car is not null.
			String sql = "SELECT * FROM Devices Where (name Like ? OR car Like ?) AND userStr = ?";
			String likeStr = "%" + conditionStr + "%";
			Cursor cur = bancoDados.rawQuery(sql, new String[] { likeStr, likeStr, userStr });

			while (cur.moveToNext())
			{
				DeviceStatusModel _DeviceStatus = new DeviceStatusModel();
				_DeviceStatus.id = cur.getInt(cur.getColumnIndex("id"));
				_DeviceStatus.name = cur.getString(cur.getColumnIndex("name"));
				_DeviceStatus.groupID = cur.getInt(cur.getColumnIndex("groupID"));
				_DeviceStatus.car = cur.getString(cur.getColumnIndex("car"));
				_DeviceStatus.status = cur.getInt(cur.getColumnIndex("status"));
				_DeviceStatus.icon = cur.getString(cur.getColumnIndex("icon"));
				_DeviceStatus.lat = cur.getString(cur.getColumnIndex("lat"));
				_DeviceStatus.lng = cur.getString(cur.getColumnIndex("lng"));
				_DeviceStatus.acc = cur.getInt(cur.getColumnIndex("acc"));
				_DeviceStatus.isGT08 = cur.getInt(cur.getColumnIndex("isGT08"));
				_DeviceStatus.isShowAcc = cur.getInt(cur.getColumnIndex("isShowAcc"));
				DeviceStatusList.add(_DeviceStatus);
			}
			cur.close();
			bancoDados.close();
			return DeviceStatusList;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return DeviceStatusList;
	}

	/**
	 * @function 获取设备的坐标集合
	 */
	public ArrayList<DeviceStatusModel> getDeviceLocation(Context context, String userStr)
	{
		ArrayList<DeviceStatusModel> DeviceStatusList = new ArrayList<DeviceStatusModel>();
		try
		{
			SQLiteDatabase bancoDados = context.openOrCreateDatabase(Constant.SQLITEDATA, Context.MODE_PRIVATE, null);
			bancoDados.execSQL("CREATE TABLE if not exists Devices (" + "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT," + "[id] INTEGER," + "[name] text," + "[groupID] INTEGER,"
					+ "[car] text," + "[status] INTEGER," + "[icon] text," + "[userStr] text," + "[lat] text," + "[lng] text," + "[acc] INTEGER," + "[isGT08] INTEGER,"
					+ "[isShowAcc] INTEGER," + "[serialnumber] text" + ")");
			// Returns every row for userStr in the same shape as searchDevice; with no ORDER BY,
			// the order is whatever SQLite yields.
			String sql = String.format("SELECT * FROM Devices WHERE userStr = ?");
			Cursor cur = bancoDados.rawQuery(sql, new String[] { userStr });
			while (cur.moveToNext())
			{
				DeviceStatusModel _DeviceStatus = new DeviceStatusModel();
				_DeviceStatus.id = cur.getInt(cur.getColumnIndex("id"));
				_DeviceStatus.name = cur.getString(cur.getColumnIndex("name"));
				_DeviceStatus.groupID = cur.getInt(cur.getColumnIndex("groupID"));
				_DeviceStatus.car = cur.getString(cur.getColumnIndex("car"));
				_DeviceStatus.status = cur.getInt(cur.getColumnIndex("status"));
				_DeviceStatus.icon = cur.getString(cur.getColumnIndex("icon"));
				_DeviceStatus.lat = cur.getString(cur.getColumnIndex("lat"));
				_DeviceStatus.lng = cur.getString(cur.getColumnIndex("lng"));
				_DeviceStatus.acc = cur.getInt(cur.getColumnIndex("acc"));
				_DeviceStatus.isGT08 = cur.getInt(cur.getColumnIndex("isGT08"));
				_DeviceStatus.isShowAcc = cur.getInt(cur.getColumnIndex("isShowAcc"));
				DeviceStatusList.add(_DeviceStatus);
			}
			cur.close();
			bancoDados.close();
			return DeviceStatusList;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return DeviceStatusList;
	}
}
