// Stand-in for AChartEngine 1.1.0 (a chart renderer that can't be had here): the list of series drawn together.
package org.achartengine.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> mSeries = new CopyOnWriteArrayList<XYSeries>();

	public void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	public void addSeries(int index, XYSeries series) {
		mSeries.add(index, series);
	}

	public void clear() {
		mSeries.clear();
	}

	public int getSeriesCount() {
		return mSeries.size();
	}

	public XYSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}

	public XYSeries[] getSeries() {
		return mSeries.toArray(new XYSeries[0]);
	}
}
