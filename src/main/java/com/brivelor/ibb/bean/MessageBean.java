/*
 * ORMLite entity for the message table in which every field except showPg is a column. key is the
 * primary key and has no setter of its own. refreshKey rebuilds it whenever uid, tag or mid is
 * set, so two beans that produce the same key map to the same row.
 */
package com.brivelor.ibb.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 聊天消息；id 是聊天界面的本地计数，库中主键 key 由发送者+tag（无 tag 时 mid）组成，每条消息各占一行 */
@DatabaseTable(tableName = "message")
public class MessageBean {
	@DatabaseField(id = true)
	private String key;
	@DatabaseField
	private int id;
	@DatabaseField
	private String msg;
	@DatabaseField
	private String mid;
	@DatabaseField
	private String sid;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String rid;
	@DatabaseField
	private String snm;
	@DatabaseField
	private String rnm;
	@DatabaseField
	private String tm;
	@DatabaseField
	private String tag;
	@DatabaseField
	private String pic;
	/** 发送中标记，收到 3001 回应后清除 */
	public boolean showPg;

	/**
	 * A non-empty tag wins: uid "u7" with tag "a1" gives "u7@a1". A null or empty tag gives "m"
	 * plus mid, so mid "42" gives "m42". Each of the three setters recomputes the key, so the
	 * final key is right in any setter order, though an early key can read "null@a1".
	 */
	private void refreshKey() {
		key = tag != null && !"".equals(tag) ? uid + "@" + tag : "m" + mid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
		refreshKey();
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
		refreshKey();
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getSnm() {
		return snm;
	}

	public void setSnm(String snm) {
		this.snm = snm;
	}

	public String getRnm() {
		return rnm;
	}

	public void setRnm(String rnm) {
		this.rnm = rnm;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
		refreshKey();
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * Leaves out key, sid, snm, rnm and pic.
	 */
	@Override
	public String toString() {
		return "MessageBean [id=" + id + ", mid=" + mid + ", uid=" + uid + ", rid=" + rid + ", tm=" + tm
				+ ", tag=" + tag + ", msg=" + msg + "]";
	}
}
