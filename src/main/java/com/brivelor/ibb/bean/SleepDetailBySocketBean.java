/*
 * Plain holder for one real-time sleep update. z is its only int field, while did, alt, hit, bre
 * and tm stay text, so any use of them as numbers has to parse them first.
 */
package com.brivelor.ibb.bean;

/** 长连接 3008 实时睡眠数据 */
public class SleepDetailBySocketBean {
	private int z;
	private String did;
	private String alt;
	private String hit;
	private String bre;
	private String tm;

	public int getZ() {
		return z;
	}

	public void setZ(int z) {
		this.z = z;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getHit() {
		return hit;
	}

	public void setHit(String hit) {
		this.hit = hit;
	}

	public String getBre() {
		return bre;
	}

	public void setBre(String bre) {
		this.bre = bre;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}
}
