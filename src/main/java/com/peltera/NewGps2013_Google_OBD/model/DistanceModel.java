/*
 * Filled from a distance reply. Fields stay null when the reply lacks them.
 */
package com.peltera.NewGps2013_Google_OBD.model;

import java.util.ArrayList;

/**
 * 月行驶距离统计, in km; the list holds one entry per day of the month.
 */
public class DistanceModel {

	public String monthTotalDistanceStr;
	public String dayAvgDistanceStr;
	public ArrayList<String> distanceDataList;
}
