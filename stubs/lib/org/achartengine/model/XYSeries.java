// Stand-in for AChartEngine 1.1.0 (a chart renderer that can't be had here): a list of (x, y) points on one Y scale (the title is not kept).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final int mScaleNumber;
	private final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title) {
		this(title, 0);
	}

	public XYSeries(String title, int scaleNumber) {
		mScaleNumber = scaleNumber;
	}

	public int getScaleNumber() {
		return mScaleNumber;
	}

	public synchronized void add(double x, double y) {
		// Points stay in insertion order, while AChartEngine keeps them sorted by X.
		points.add(new double[] { x, y });
	}

	public synchronized int getItemCount() {
		return points.size();
	}

	public synchronized double getX(int index) {
		return points.get(index)[0];
	}

	public synchronized double getY(int index) {
		return points.get(index)[1];
	}

	// 画图时取一份快照
	public synchronized double[][] toArray() {
		return points.toArray(new double[0][]);
	}
}
