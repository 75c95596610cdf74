// Stand-in for AChartEngine 1.1.0 (a chart renderer that can't be had here): the chart type name used by ChartFactory.getCombinedXYChartView.
package org.achartengine.chart;

public class LineChart {
	public static final String TYPE = "Line";
}
