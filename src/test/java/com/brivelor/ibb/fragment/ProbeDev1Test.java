package com.brivelor.ibb.fragment;

import android.view.ViewGroup;
import android.widget.TextView;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.activity.MainActivity;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeDev1Test {
	@Test
	public void probe() throws Exception {
		MainActivity main = DiscoverFragmentTest.openDiscover();
		main.findViewById(R.id.rightIcon).performClick();
		main.findViewById(R.id.rightIcon).performClick();
		long t0 = java.time.Instant.now().toEpochMilli();
		System.out.println("fake now " + System.currentTimeMillis() + " real " + t0 + " uptime " + android.os.SystemClock.uptimeMillis());
		for (int k = 0; k < 14; k++) {
			ServerHelper.waitUntil(() -> true);
			Thread.sleep(1000);
			ServerHelper.waitUntil(() -> true);
			ViewGroup lc = (ViewGroup) DiscoverFragmentTest.page(main).findViewById(R.id.lineChar);
			String d = "none";
			if (lc.getChildCount() > 0 && lc.getChildAt(0) instanceof GraphicalView) {
				XYSeries s = ((GraphicalView) lc.getChildAt(0)).getDataset().getSeriesAt(0);
				XYSeries b = ((GraphicalView) lc.getChildAt(0)).getDataset().getSeriesAt(1);
				int n = s.getItemCount();
				d = n + " last " + s.getX(n - 1) + "," + s.getY(n - 1) + " br " + b.getY(n - 1) + " prev " + s.getX(n - 2) + "," + s.getY(n - 2);
			}
			System.out.println("t=" + (java.time.Instant.now().toEpochMilli() - t0) + " " + d + " title=" + ((TextView) DiscoverFragmentTest.page(main).findViewById(R.id.mainsleep_title)).getText());
		}
		MyApplication.APP_USER = null;
	}
}
