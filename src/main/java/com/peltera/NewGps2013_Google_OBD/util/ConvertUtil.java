/*
 * Turns coordinates into an address string by running GetAddressDAL on a new thread and waiting
 * for its answer.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import com.peltera.NewGps2013_Google_OBD.logic.GetAddressDAL;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 坐标转换为地址
 */
public class ConvertUtil {

	/**
	 * The address of a position from the server's address method. The lookup runs on a thread of
	 * its own, because NowLocationService calls this from the main thread, where Android refuses
	 * network access; this call waits for it.
	 */
	public static String getAddress(final double lng, final double lat) throws Exception {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			public String call() {
				GetAddressDAL getAddress = new GetAddressDAL();
				// GetAddressDAL takes latitude before longitude, the reverse of this method's
				// parameter order.
				getAddress.getAddressData(AppData.getInstance(), String.valueOf(lat), String.valueOf(lng),
						Locale.getDefault().getLanguage());
				return getAddress.returnAddress();
			}
		});
		new Thread(task).start();
		// Blocks the caller until the lookup ends. An exception thrown during the lookup comes out
		// here wrapped in an ExecutionException.
		return task.get();
	}
}
