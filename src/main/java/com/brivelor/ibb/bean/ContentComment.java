/*
 * Serializable holder for one comment. MemoryContentAdapter_New shows ic as the icon, joins na and
 * txt as "na:txt" and shows tm as given.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;

/** 回忆评论 */
public class ContentComment implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ic;
	private String na;
	private String txt;
	private String tm;

	public String getIc() {
		return ic;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public String getNa() {
		return na;
	}

	public void setNa(String na) {
		this.na = na;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}
}
