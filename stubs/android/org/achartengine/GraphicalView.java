/*
 * Stand-in for the chart library's chart view: draws plain bars, with no axes, labels or titles.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws each series as bars from y = 0, scaled by the renderer's axis ranges, in the series
 * renderer's colour on the margins colour.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint();

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/** Draws the chart again from the dataset. */
	public void repaint() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(renderer.getMarginsColor());
		double xPixels = getWidth() / (renderer.getXAxisMax() - renderer.getXAxisMin());
		double yPixels = getHeight() / (renderer.getYAxisMax() - renderer.getYAxisMin());
		double halfBar = xPixels / (1 + renderer.getBarSpacing()) / 2;
		float base = (float) (getHeight() + renderer.getYAxisMin() * yPixels);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			for (int i = 0; i < series.getItemCount(); i++) {
				double x = (series.getX(i) - renderer.getXAxisMin()) * xPixels;
				float top = (float) (getHeight() - (series.getY(i) - renderer.getYAxisMin()) * yPixels);
				canvas.drawRect((float) (x - halfBar), Math.min(top, base), (float) (x + halfBar),
						Math.max(top, base), paint);
			}
		}
	}
}
