/*
 * Stand-in for the chart library's bar chart: draws plain bars, nothing more.
 */
package org.achartengine.chart;

/**
 * A bar chart; only its type is used here.
 */
public final class BarChart {
	private BarChart() {
	}

	/** How bars of several series are placed. */
	public enum Type {
		DEFAULT
	}
}
