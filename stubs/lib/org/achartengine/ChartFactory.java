// Stand-in for AChartEngine 1.1.0 (a chart renderer that can't be had here): builds the chart view.
package org.achartengine;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.content.Context;

public class ChartFactory {
	public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
		if (dataset == null || renderer == null || types == null || dataset.getSeriesCount() != types.length
				|| renderer.getSeriesRendererCount() != types.length)
			throw new IllegalArgumentException("Dataset, renderer and types should be not null and the series, renderer and type counts equal");
		return new GraphicalView(context, dataset, renderer, types);
	}
}
