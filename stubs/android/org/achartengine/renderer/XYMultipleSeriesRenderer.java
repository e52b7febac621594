/*
 * Stand-in for the chart library's chart renderer: keeps the axis ranges, the margins colour,
 * the bar spacing and the series renderers; the other settings are taken and not drawn.
 */
package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How a whole chart is drawn.
 */
public class XYMultipleSeriesRenderer implements Serializable {
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private double xAxisMin, xAxisMax, yAxisMin, yAxisMax;
	private int marginsColor;
	private double barSpacing;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	/** The gap between bars, as a share of a bar's width. */
	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setLabelsTextSize(float size) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setAxesColor(int color) {
	}

	public void setLabelsColor(int color) {
	}

	public void setShowGrid(boolean showGrid) {
	}

	public void setXLabels(int count) {
	}

	public void setYLabels(int count) {
	}

	public void setChartTitle(String title) {
	}

	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setFitLegend(boolean fit) {
	}
}
