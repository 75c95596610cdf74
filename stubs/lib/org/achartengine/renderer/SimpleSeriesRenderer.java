// Stand-in for AChartEngine 1.1.0 (a chart renderer that can't be had here): the settings of one series.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	/**
	 * The flag is ignored here, while AChartEngine keeps it for drawing values.
	 */
	public void setDisplayChartValues(boolean display) {
	}
}
