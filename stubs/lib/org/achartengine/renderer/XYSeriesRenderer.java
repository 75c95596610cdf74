// Stand-in for AChartEngine 1.1.0 (a chart renderer that can't be had here): the settings of one XY series (line width, fills).
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private float mLineWidth = 1;
	private final List<FillOutsideLine> mFillBelowLine = new ArrayList<FillOutsideLine>();

	public static class FillOutsideLine {
		public enum Type {
			NONE, BOUNDS_ALL, BOUNDS_BELOW, BOUNDS_ABOVE, BELOW, ABOVE
		}

		private final Type mType;
		private int mColor;

		public FillOutsideLine(Type type) {
			mType = type;
		}

		public Type getType() {
			return mType;
		}

		public int getColor() {
			return mColor;
		}

		public void setColor(int color) {
			mColor = color;
		}
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	/**
	 * Ignored, so no point markers are drawn, whereas AChartEngine draws this shape at each data
	 * point.
	 */
	public void setPointStyle(PointStyle style) {
	}

	public void addFillOutsideLine(FillOutsideLine fill) {
		mFillBelowLine.add(fill);
	}

	public FillOutsideLine[] getFillOutsideLine() {
		return mFillBelowLine.toArray(new FillOutsideLine[0]);
	}
}
