/*
 * Stand-in for the chart library's series renderer: keeps the colour; the other settings are
 * taken and not drawn.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.io.Serializable;

/**
 * How one series is drawn.
 */
public class XYSeriesRenderer implements Serializable {
	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setFillBelowLine(boolean fill) {
	}

	public void setFillPoints(boolean fill) {
	}

	public void setPointStyle(PointStyle style) {
	}

	public void setLineWidth(float width) {
	}
}
