// Stand-in for AChartEngine 1.1.0 (a chart renderer that can't be had here): the chart-wide settings and the per-series renderers.
// GraphicalView reads the Y ranges, margins, colours, bar width and whether the axes show; the other settings are not kept.
package org.achartengine.renderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.graphics.Color;
import android.graphics.Paint.Align;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> mRenderers = new CopyOnWriteArrayList<SimpleSeriesRenderer>();
	private final double[] mMinY, mMaxY;
	private boolean mShowAxes = true;
	private float mBarWidth = -1;
	private int mAxesColor = Color.LTGRAY;
	private int[] mMargins = new int[] { 20, 30, 10, 20 };
	private boolean mApplyBackgroundColor;
	private int mBackgroundColor = Color.BLACK, mMarginsColor = Color.TRANSPARENT;

	public XYMultipleSeriesRenderer(int scaleNumber) {
		mMinY = new double[scaleNumber];
		mMaxY = new double[scaleNumber];
		for (int i = 0; i < scaleNumber; i++) {
			mMinY[i] = Double.MAX_VALUE;
			mMaxY[i] = -Double.MAX_VALUE;
		}
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
		mRenderers.add(index, renderer);
	}

	public void removeAllRenderers() {
		mRenderers.clear();
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getScalesCount() {
		return mMinY.length;
	}

	public void setYAxisMin(double min, int scale) {
		mMinY[scale] = min;
	}

	public void setYAxisMax(double max, int scale) {
		mMaxY[scale] = max;
	}

	public double getYAxisMin(int scale) {
		return mMinY[scale];
	}

	public double getYAxisMax(int scale) {
		return mMaxY[scale];
	}

	public boolean isMinYSet(int scale) {
		return mMinY[scale] != Double.MAX_VALUE;
	}

	public boolean isMaxYSet(int scale) {
		return mMaxY[scale] != -Double.MAX_VALUE;
	}

	/**
	 * Empty, like the other label, legend, zoom, pan, point-size and bar-spacing setters here, so
	 * the value is dropped, whereas AChartEngine uses these settings in what it draws and in touch
	 * zoom and pan.
	 */
	public void setXLabels(int xLabels) {
	}

	public void setYLabels(int yLabels) {
	}

	public void setShowAxes(boolean show) {
		mShowAxes = show;
	}

	public boolean isShowAxes() {
		return mShowAxes;
	}

	public void setXLabelsAlign(Align align) {
	}

	public void setYLabelsAlign(Align align) {
	}

	public void setYLabelsAlign(Align align, int scale) {
	}

	public void setYAxisAlign(Align align, int scale) {
	}

	public void setFitLegend(boolean fit) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setZoomLimits(double[] limits) {
	}

	public void setZoomRate(float rate) {
	}

	public void setPointSize(float size) {
	}

	public void setLabelsColor(int color) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabelsColor(int scale, int color) {
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setLabelsTextSize(float size) {
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	// 上、左、下、右
	public int[] getMargins() {
		return mMargins;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public void setBarSpacing(double spacing) {
	}

	public void setBarWidth(float width) {
		mBarWidth = width;
	}

	public float getBarWidth() {
		return mBarWidth;
	}
}
