// Stand-in for AChartEngine 1.1.0 (a chart renderer that can't be had here): point shapes (not kept by the renderer; GraphicalView draws plain lines).
package org.achartengine.chart;

public enum PointStyle {
	X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}
