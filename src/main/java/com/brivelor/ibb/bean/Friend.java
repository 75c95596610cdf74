/*
 * Serializable holder for a friend's uid, at, nm, ic and remark. RecentContactFriends stores a
 * whole Friend in one column through Java serialization. Renaming or removing fields here can
 * therefore stop stored rows from being read.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;

/** 好友 */
public class Friend implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String at;
	private String nm;
	private String ic;
	private String remark;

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

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getIc() {
		return ic;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
