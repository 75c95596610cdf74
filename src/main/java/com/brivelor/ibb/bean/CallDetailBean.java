/*
 * Plain holder for one call record's id, did, tm and des. CallDetailAdapter passes tm to
 * Long.valueOf, so tm must hold numeric text, and shows des as the row text.
 */
package com.brivelor.ibb.bean;

/** 呼叫记录 */
public class CallDetailBean {
	private String id;
	private String did;
	private String tm;
	private String des;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
