/*
 * ORMLite entity for the recent_contact table. Each row keeps a serialized Friend next to separate
 * copies of message, time, at, ic, nm and remark. The class exposes setters only.
 */
package com.brivelor.ibb.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 最近联系人，id 为好友 uid */
@DatabaseTable(tableName = "recent_contact")
public class RecentContactFriends {
	/**
	 * Primary key, so the table holds at most one row per id.
	 */
	@DatabaseField(id = true)
	private String id;
	/**
	 * Stored as one serialized blob of the whole Friend, so Friend must stay Serializable and
	 * compatible with rows already saved.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Friend friend;
	@DatabaseField
	private String msg;
	@DatabaseField
	private String time;
	@DatabaseField
	private String at;
	@DatabaseField
	private String ic;
	@DatabaseField
	private String nm;
	@DatabaseField
	private String remark;

	public void setId(String id) {
		this.id = id;
	}

	public void setFriend(Friend friend) {
		this.friend = friend;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setAt(String at) {
		this.at = at;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
