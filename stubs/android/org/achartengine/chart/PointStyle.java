/*
 * Stand-in for the chart library's point style: kept, not drawn.
 */
package org.achartengine.chart;

/**
 * The shape of a point on a line chart.
 */
public enum PointStyle {
	CIRCLE
}
