/*
 * Wraps a raw org.json sleep reply. When calculateResult runs, it fills the public lists with
 * time-sorted heart-rate points and leave-bed spans and sets total_score. objectFromString only
 * keeps the reply, so the lists stay empty and the score stays 0 until then. The reply is
 * transient, so a deserialized copy keeps its computed results, but calling calculateResult on it
 * gives empty lists and a score of 100.
 */
package com.brivelor.ibb.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 睡眠报告：li（tm 秒, hit）心率，leave（st, et 秒）离床 */
public class SleepReportBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private transient JSONObject reply;
	public int total_score;
	public List<SleepReportHitBean> sleep_hits = new ArrayList<SleepReportHitBean>();
	public List<SleepReportLeaveBean> sleep_leaves = new ArrayList<SleepReportLeaveBean>();

	public static SleepReportBean objectFromString(JSONObject jo) {
		SleepReportBean bean = new SleepReportBean();
		bean.reply = jo;
		return bean;
	}

	private static Calendar toCalendar(long secs) {
		Calendar c = Calendar.getInstance();
		// Turns epoch seconds into a Calendar in the default time zone; a missing key reads as 0
		// and becomes the epoch.
		c.setTimeInMillis(secs * 1000);
		return c;
	}

	/** 填充心率与离床列表（按时间排序），总分 = 100 - 10*离床次数 - 心率在 50..100 之外的百分比/2 */
	public void calculateResult() {
		// Clearing first makes a repeated call rebuild the lists rather than append to them.
		sleep_hits.clear();
		sleep_leaves.clear();
		JSONArray li = reply == null ? null : reply.optJSONArray("li");
		int outside = 0;
		for (int i = 0; li != null && i < li.length(); i++) {
			JSONObject o = li.optJSONObject(i);
			SleepReportHitBean hit = new SleepReportHitBean();
			hit.hTime = toCalendar(o.optLong("tm"));
			// A missing hit reads as 0, which counts as outside the 50..100 range.
			hit.hits = o.optDouble("hit", 0);
			if (hit.hits < 50 || hit.hits > 100)
				outside++;
			sleep_hits.add(hit);
		}
		JSONArray leave = reply == null ? null : reply.optJSONArray("leave");
		for (int i = 0; leave != null && i < leave.length(); i++) {
			JSONObject o = leave.optJSONObject(i);
			SleepReportLeaveBean l = new SleepReportLeaveBean();
			l.start_time = toCalendar(o.optLong("st"));
			l.end_time = toCalendar(o.optLong("et"));
			sleep_leaves.add(l);
		}
		Collections.sort(sleep_hits, new Comparator<SleepReportHitBean>() {
			@Override
			public int compare(SleepReportHitBean a, SleepReportHitBean b) {
				return a.hTime.compareTo(b.hTime);
			}
		});
		Collections.sort(sleep_leaves, new Comparator<SleepReportLeaveBean>() {
			@Override
			public int compare(SleepReportLeaveBean a, SleepReportLeaveBean b) {
				return a.start_time.compareTo(b.start_time);
			}
		});
		// Integer math: 20 points with 3 outside give percent 15, and with 2 leaves the score is
		// 100 - 20 - 15/2 = 73, then clamped to 0..100.
		int percent = sleep_hits.isEmpty() ? 0 : outside * 100 / sleep_hits.size();
		total_score = Math.max(0, Math.min(100, 100 - 10 * sleep_leaves.size() - percent / 2));
	}
}
