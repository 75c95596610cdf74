/*
 * Checks SleepReportBean parsing and scoring through calc, which parses a JSON object and runs
 * calculateResult before any field is read.
 */
package com.brivelor.ibb.bean;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepReportBeanTest {
	/**
	 * Scores are only read after the explicit calculateResult call.
	 */
	static SleepReportBean calc(String json) throws Exception {
		SleepReportBean b = SleepReportBean.objectFromString(new JSONObject(json));
		b.calculateResult();
		return b;
	}

	@Test
	public void scoreIsHundredMinusLeavesAndHalfThePercentOutside() throws Exception {
		// 4 个心率中 2 个在 50..100 之外 (50%) → 扣 25；1 次离床 → 扣 10；按时间排序
		SleepReportBean b = calc("{\"z\":1,\"li\":[{\"tm\":\"300\",\"hit\":\"60\"},{\"tm\":\"100\",\"hit\":\"40\"},{\"tm\":\"200\",\"hit\":\"101\"},{\"tm\":\"400\",\"hit\":\"100\"}],"
				+ "\"leave\":[{\"st\":\"250\",\"et\":\"280\"}]}");
		assertEquals(65, b.total_score);
		assertEquals(4, b.sleep_hits.size());
		// The tm value "100" arrives second in the input but is first after sorting. It is stored
		// as 100000 ms, so times are scaled by 1000.
		assertEquals(100000, b.sleep_hits.get(0).hTime.getTimeInMillis());
		assertEquals(40, b.sleep_hits.get(0).hits, 0);
		assertEquals(1, b.sleep_leaves.size());
		// The leave end "280" likewise becomes 280000 ms.
		assertEquals(280000, b.sleep_leaves.get(0).end_time.getTimeInMillis());
		// 11 次离床 → 不低于 0；没有数据 → 100
		StringBuilder many = new StringBuilder("{\"z\":1,\"li\":[],\"leave\":[");
		for (int i = 0; i < 11; i++)
			many.append(i > 0 ? "," : "").append("{\"st\":\"").append(i * 100).append("\",\"et\":\"").append(i * 100 + 50).append("\"}");
		// Eleven leaves at 10 points each give 100 − 110 = −10, which must be reported as 0.
		assertEquals(0, calc(many.append("]}").toString()).total_score);
		// An object with neither li nor leave keys still parses and scores 100.
		assertEquals(100, calc("{\"z\":1}").total_score);
	}
}
