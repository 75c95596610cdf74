/*
 * Serializable holder for one memory post. MemoryContentAdapter_New shows ic as the icon, along
 * with na, tm, txt, pic as an optional picture, and cmts as "(n)". The child rows come from
 * ContentGroup's comment list, not from cmt, so cmts and the rows shown can disagree.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;
import java.util.List;

/** 回忆内容 */
public class Content implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cid;
	private String uid;
	private String at;
	private String na;
	private String ic;
	private String pic;
	private String txt;
	private String tm;
	/**
	 * Stays 0 until set, which shows as "(0)".
	 */
	private int cmts;
	/**
	 * The list object assigned here must itself be Serializable, or serializing a Content fails.
	 */
	private List<ContentComment> cmt;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAt() {
		return at;
	}

	public void setAt(String at) {
		this.at = at;
	}

	public String getNa() {
		return na;
	}

	public void setNa(String na) {
		this.na = na;
	}

	public String getIc() {
		return ic;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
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

	public int getCmts() {
		return cmts;
	}

	public void setCmts(int cmts) {
		this.cmts = cmts;
	}

	public List<ContentComment> getCmt() {
		return cmt;
	}

	public void setCmt(List<ContentComment> cmt) {
		this.cmt = cmt;
	}
}
