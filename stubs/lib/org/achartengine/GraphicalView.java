// Stand-in for AChartEngine 1.1.0 (a chart renderer that can't be had here): the chart view. Each series is drawn as a plain polyline ("Line",
// "Cubic") or as bars ("Bar"), X scaled to the data bounds and Y to the renderer's range for the series' scale
// (or the series' data bounds when unset), inside the renderer's margins.
package org.achartengine;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer.FillOutsideLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final String[] mTypes;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mArea = new RectF();

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mTypes = types;
	}

	public XYMultipleSeriesDataset getDataset() {
		return mDataset;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] m = mRenderer.getMargins();
		mArea.set(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
		mPaint.setStyle(Paint.Style.FILL);
		if (mRenderer.isApplyBackgroundColor()) {
			canvas.drawColor(mRenderer.getMarginsColor());
			mPaint.setColor(mRenderer.getBackgroundColor());
			canvas.drawRect(mArea, mPaint);
		}
		if (mArea.width() <= 0 || mArea.height() <= 0)
			return;
		XYSeries[] series = mDataset.getSeries();
		double[][][] pts = new double[series.length][][];
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		for (int i = 0; i < series.length; i++) {
			pts[i] = series[i].toArray();
			for (double[] p : pts[i]) {
				minX = Math.min(minX, p[0]);
				maxX = Math.max(maxX, p[0]);
			}
		}
		for (int i = 0; i < series.length && i < mRenderer.getSeriesRendererCount(); i++) {
			if (pts[i].length == 0)
				continue;
			SimpleSeriesRenderer sr = mRenderer.getSeriesRendererAt(i);
			int scale = Math.min(series[i].getScaleNumber(), mRenderer.getScalesCount() - 1);
			double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			for (double[] p : pts[i]) {
				minY = Math.min(minY, p[1]);
				maxY = Math.max(maxY, p[1]);
			}
			if (mRenderer.isMinYSet(scale))
				minY = mRenderer.getYAxisMin(scale);
			if (mRenderer.isMaxYSet(scale))
				maxY = mRenderer.getYAxisMax(scale);
			double sx = mArea.width() / (maxX > minX ? maxX - minX : 1);
			double sy = mArea.height() / (maxY > minY ? maxY - minY : 1);
			mPaint.setColor(sr.getColor());
			mPaint.setStrokeWidth(1);
			if (i < mTypes.length && BarChart.TYPE.equals(mTypes[i])) {
				float half = (mRenderer.getBarWidth() > 0 ? mRenderer.getBarWidth() : Math.max(1, mArea.width() / (2 * pts[i].length))) / 2;
				float base = (float) (mArea.bottom - (Math.max(minY, Math.min(0, maxY)) - minY) * sy);
				mPaint.setStyle(Paint.Style.FILL);
				for (double[] p : pts[i]) {
					float x = (float) (mArea.left + (p[0] - minX) * sx);
					float y = (float) (mArea.bottom - (p[1] - minY) * sy);
					canvas.drawRect(x - half, Math.min(y, base), x + half, Math.max(y, base), mPaint);
				}
				continue;
			}
			mPath.reset();
			for (int k = 0; k < pts[i].length; k++) {
				float x = (float) (mArea.left + (pts[i][k][0] - minX) * sx);
				float y = (float) (mArea.bottom - (pts[i][k][1] - minY) * sy);
				if (k == 0)
					mPath.moveTo(x, y);
				else
					mPath.lineTo(x, y);
			}
			if (sr instanceof XYSeriesRenderer) {
				XYSeriesRenderer xr = (XYSeriesRenderer) sr;
				for (FillOutsideLine fill : xr.getFillOutsideLine()) {
					// Only BELOW fills are painted here, whereas AChartEngine also paints the
					// other FillOutsideLine types, such as ABOVE and the BOUNDS ones.
					if (fill.getType() != FillOutsideLine.Type.BELOW)
						continue;
					Path below = new Path(mPath);
					below.lineTo((float) (mArea.left + (pts[i][pts[i].length - 1][0] - minX) * sx), mArea.bottom);
					below.lineTo((float) (mArea.left + (pts[i][0][0] - minX) * sx), mArea.bottom);
					below.close();
					mPaint.setColor(fill.getColor());
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawPath(below, mPaint);
				}
				mPaint.setStrokeWidth(xr.getLineWidth());
			}
			mPaint.setColor(sr.getColor());
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(mPath, mPaint);
		}
		// Only the two axis lines are drawn, whereas AChartEngine also draws axis labels and,
		// unless it is turned off, a legend, which this view never shows.
		if (mRenderer.isShowAxes()) {
			mPaint.setColor(mRenderer.getAxesColor());
			mPaint.setStrokeWidth(1);
			canvas.drawLine(mArea.left, mArea.bottom, mArea.right, mArea.bottom, mPaint);
			canvas.drawLine(mArea.left, mArea.top, mArea.left, mArea.bottom, mPaint);
		}
	}
}
