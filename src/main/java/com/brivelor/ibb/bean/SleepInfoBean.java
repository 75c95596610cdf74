/*
 * Holds one sleep sample as strings, as filled from a reply, and orders samples by tm read as a
 * whole number of seconds.
 */
package com.brivelor.ibb.bean;

/** 一条睡眠数据，按 tm（秒）排序 */
public class SleepInfoBean implements Comparable<SleepInfoBean> {
	private String tm;
	private String hit;
	private String br;
	private String devst;

	@Override
	public int compareTo(SleepInfoBean another) {
		// Compares numerically, so "9" sorts before "10"; tm must be a numeric string on both
		// sides, or parseLong throws.
		return Long.compare(Long.parseLong(tm), Long.parseLong(another.tm));
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public String getHit() {
		return hit;
	}

	public void setHit(String hit) {
		this.hit = hit;
	}

	public String getBr() {
		return br;
	}

	public void setBr(String br) {
		this.br = br;
	}

	public String getDevst() {
		return devst;
	}

	public void setDevst(String devst) {
		this.devst = devst;
	}
}
