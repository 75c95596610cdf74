// Stands in for the app's backend, which can't be had: sleep samples computed from (device, time), never stored.
package com.brivelor.ibb.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TreeMap;

class SleepModel {
	static final ZoneId Z = ZoneId.systemDefault();

	static long h(String did, long k) {
		long x = did.hashCode() * 0x9E3779B97F4A7C15L + k;
		x = (x ^ (x >>> 33)) * 0xff51afd7ed558ccdL;
		x = (x ^ (x >>> 33)) * 0xc4ceb9fe1a85ec53L;
		return (x ^ (x >>> 33)) & Long.MAX_VALUE;
	}

	static long since(JSONObject d) {
		return LocalDate.parse(d.getString("since")).atStartOfDay(Z).toEpochSecond();
	}

	/** {hit, br, devst}: 心率 55–80, 呼吸 12–20, 偶尔翻身 (1), 每晚 01:00–05:00 间一次离床 (6) */
	static int[] at(String did, long t) {
		LocalDate day = Instant.ofEpochSecond(t).atZone(Z).toLocalDate();
		long ls = day.atStartOfDay(Z).toEpochSecond() + 3600 + h(did, day.toEpochDay()) % (4 * 3600);
		if (t >= ls && t < ls + 300 + h(did, ~day.toEpochDay()) % 900)
			return new int[] { 0, 0, 6 };
		int hit = (int) Math.round(67 + 8 * Math.sin(t / 1800.0 + did.length()) + h(did, t) % 5 - 2);
		int br = (int) Math.round(16 + 3 * Math.sin(t / 2400.0) + h(did, t * 7) % 3 - 1);
		return new int[] { Math.max(55, Math.min(80, hit)), Math.max(12, Math.min(20, br)), h(did, t / 60 * 3 + 1) % 20 == 0 ? 1 : 3 };
	}

	/** SleepInfoBean 形式；早于 since 时为 null */
	static JSONObject sample(JSONObject d, long t) {
		if (t < since(d))
			return null;
		int[] s = at(d.getString("did"), t);
		return BackendServer.o("tm", "" + t, "hit", "" + s[0], "br", "" + s[1], "devst", "" + s[2]);
	}

	/** 每 10 秒一个样本（应用把相隔 20 秒以上的两点当作缺数据），区间 [st, min(et, now)]；超过一天时加大步长 */
	static JSONArray window(JSONObject d, long st, long et, long now) {
		long step = 10 * (1 + (et - st) / 86400);
		JSONArray li = new JSONArray();
		for (long t = (st + 9) / 10 * 10; t <= Math.min(et, now); t += step) {
			JSONObject s = sample(d, t);
			if (s != null)
				li.add(s);
		}
		return li;
	}

	/** 某日夜间 (当日 22:00 至次日 08:00) 的报告：li 每半小时平均心率，leave 离床区间；since 之前或尚无样本 z 44 */
	static JSONObject report(JSONObject d, long day, long now) {
		LocalDate date = Instant.ofEpochSecond(day).atZone(Z).toLocalDate();
		long st = date.atTime(22, 0).atZone(Z).toEpochSecond();
		long et = Math.min(date.plusDays(1).atTime(8, 0).atZone(Z).toEpochSecond(), now);
		if (st > et || date.atStartOfDay(Z).toEpochSecond() < since(d))
			return BackendServer.o("z", 44);
		TreeMap<Long, int[]> slots = new TreeMap<Long, int[]>();
		JSONArray leave = new JSONArray();
		long ls = -1, t;
		for (t = (st + 59) / 60 * 60; t <= et; t += 60) {
			int[] s = at(d.getString("did"), t);
			if (s[2] == 6) {
				if (ls < 0)
					ls = t;
				continue;
			}
			if (ls >= 0)
				leave.add(BackendServer.o("st", "" + ls, "et", "" + t));
			ls = -1;
			int[] a = slots.computeIfAbsent(t - (t - st) % 1800, k -> new int[2]);
			a[0] += s[0];
			a[1]++;
		}
		if (ls >= 0)
			leave.add(BackendServer.o("st", "" + ls, "et", "" + et));
		JSONArray li = new JSONArray();
		for (Long k : slots.keySet())
			li.add(BackendServer.o("tm", "" + k, "hit", "" + slots.get(k)[0] / slots.get(k)[1]));
		return BackendServer.o("z", 1, "li", li, "leave", leave);
	}
}
