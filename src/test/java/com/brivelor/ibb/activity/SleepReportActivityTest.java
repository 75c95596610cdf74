/*
 * Drives the sleep report screen end to end under Robolectric. Each report is opened the same way:
 * a detail screen built by the SleepDetailActivityTest helpers has its report button clicked, and
 * the intent it starts builds SleepReportActivity. Because data arrives from the backend stub in
 * the background, every check first polls with ServerHelper.waitUntil. The first test ties the
 * chart, the sub-report rows and the score together: non-zero chart points are heart-rate entries,
 * and any extra sub-report rows are leaves at 10 points each. The second test checks the zero
 * points around a leave and the request-failure path.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.fragment.DiscoverFragmentTest;

import java.util.Calendar;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SleepReportActivityTest {
	@After
	public void tearDown() {
		// Stops any MainActivity that DiscoverFragmentTest built and clears the logged-in user, so
		// neither leaks into the next test.
		DiscoverFragmentTest.close();
	}

	static String text(android.app.Activity a, int id) {
		// Reuses the detail test's text reader so both classes read view text the same way.
		return SleepDetailActivityTest.text(a, id);
	}

	@Test
	public void reportForYesterdayAndNoDataBeforeSince() {
		SleepDetailActivity detail = SleepDetailActivityTest.open();
		detail.findViewById(R.id.slpdetail_btn).performClick();
		SleepDetailActivityTest.ok();
		// The report is built from the intent the detail screen actually started, so it receives
		// the date that screen chose.
		SleepReportActivity r = Robolectric.buildActivity(SleepReportActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		// Calendar.MONTH is zero-based, hence the +1. On 1 March of a non-leap year, for example,
		// the day becomes 28 February, MONTH is 1, and the title starts "2月28日".
		assertEquals((day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日睡眠报告", text(r, R.id.tx_TopBarTitle));
		// The score text stays empty until the server answers, and waiting for it avoids parsing
		// an empty string.
		ServerHelper.waitUntil(() -> text(r, R.id.slpreport_totalscore).length() > 0);
		int score = Integer.parseInt(text(r, R.id.slpreport_totalscore));
		// The expected colour comes from the activity's own static helper for the same score, so
		// this checks that the colour is applied, not how it is computed.
		assertEquals(SleepReportActivity.getScoreColor(score, 100, 60, 255), ((ColorDrawable) r.findViewById(R.id.slpreport_uplayout).getBackground()).getColor());
		assertEquals("睡眠得分：" + score + "分", text(r, R.id.slpreport_scorehint));
		// The hint bands are 80 and up for hint1, 60 to 79 for hint2 and below 60 for hint3. A
		// score of 70, for example, expects hint2.
		assertEquals(r.getString(score >= 80 ? R.string.slpreport_txthint1 : score >= 60 ? R.string.slpreport_txthint2 : R.string.slpreport_txthint3), text(r, R.id.slpreport_scorehinttxt));
		XYSeries line = chart(r);
		int hits = 0; // 非零点；离床起止是零点
		for (int i = 0; i < line.getItemCount(); i++)
			hits += line.getY(i) > 0 ? 1 : 0;
		// 半透明白线画在彩色分数区上
		assertSame(r.findViewById(R.id.slpreport_uplayout), r.findViewById(R.id.slpreport_totalchart).getParent());
		// At least one heart-rate point must come from the seeded data, or the row split below
		// would be meaningless.
		assertTrue(hits > 0);
		r.findViewById(R.id.slpreport_subreportbtn).performClick();
		SleepSubReportActivity sub = Robolectric.buildActivity(SleepSubReportActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
		assertEquals("睡眠得分：" + score + "分", text(sub, R.id.subreport_score));
		ListView rows = (ListView) sub.findViewById(R.id.subreport_list);
		// Rows beyond the heart-rate points are leaves; for example, 8 rows and 6 non-zero points
		// give 2 leaves.
		int leaves = rows.getCount() - hits;
		// All leave rows must come first: row i starts with "离床" exactly when i is below the leave
		// count.
		for (int i = 0; i < rows.getCount(); i++)
			assertEquals(i < leaves, rows.getAdapter().getItem(i).toString().startsWith("离床"));
		// 种子心率都在 50..100 之内，所以只有离床扣分
		assertEquals(100 - 10 * leaves, score);
		// Opens a second report for a date picked through the helper, for which the test expects
		// no records.
		detail.findViewById(R.id.slpdetail_btn).performClick();
		SleepDetailActivityTest.pick(2023, 11, 31, -1, 0);
		SleepReportActivity none = Robolectric.buildActivity(SleepReportActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		// The empty-text view becoming visible is the only signal that the load finished with
		// nothing.
		ServerHelper.waitUntil(() -> none.findViewById(R.id.slpreport_emptytxt).getVisibility() == View.VISIBLE);
		assertEquals(none.getString(R.string.slpreport_nodata), text(none, R.id.slpreport_emptytxt));
		assertEquals(View.GONE, none.findViewById(R.id.slpreport_uplayout).getVisibility());
	}

	/**
	 * The chart container holds a GraphicalView as its first child, and series 0 is the plotted
	 * line. Both tests read it here.
	 */
	static XYSeries chart(SleepReportActivity r) {
		return ((GraphicalView) ((ViewGroup) r.findViewById(R.id.slpreport_totalchart)).getChildAt(0)).getDataset().getSeriesAt(0);
	}

	/** 离床 01:05–01:19 在两点之间：心率点都在，另加起止两个零点；请求失败 → 载入框关掉并提示 */
	@Test
	public void leaveBetweenHitsAndFailedRequest() {
		SleepDetailActivity detail = SleepDetailActivityTest.open();
		detail.findViewById(R.id.slpdetail_btn).performClick();
		SleepDetailActivityTest.pick(2024, 5, 10, -1, 0);
		SleepReportActivity r = Robolectric.buildActivity(SleepReportActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		ServerHelper.waitUntil(() -> text(r, R.id.slpreport_totalscore).length() > 0);
		XYSeries line = chart(r);
		int zeros = 0;
		for (int i = 0; i < line.getItemCount(); i++) {
			// The two zero points mark the leave. Every other point must lie on a 1800-unit grid
			// from the first point, its index shifted back by the zeros already seen; with zeros
			// at positions 2 and 3, point 4 must be 2 × 1800 after point 0.
			if (line.getY(i) == 0)
				zeros++;
			else
				assertEquals(i - zeros, (line.getX(i) - line.getX(0)) / 1800, 0);
		}
		assertEquals(2, zeros);
		// Points the report URL at a path the stub does not serve, to force a failed request.
		Config.host_GetSleepReport = Config.host + "NoSuchReport";
		detail.findViewById(R.id.slpdetail_btn).performClick();
		SleepDetailActivityTest.ok();
		SleepReportActivity failed = Robolectric.buildActivity(SleepReportActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		// The loading dialog is captured right after setup, while the request is still pending, so
		// the wait watches that dialog close.
		Dialog loading = ShadowDialog.getLatestDialog();
		ServerHelper.waitUntil(() -> !loading.isShowing());
		assertEquals(failed.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
		// Reloads Config after the host_GetSleepReport change above.
		Config.reload();
	}
}
