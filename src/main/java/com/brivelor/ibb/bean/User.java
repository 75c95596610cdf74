/*
 * Holds the logged-in user's fields as an ORMLite row in the user table, keyed by id. Every field
 * is a stored column reached through getters and setters. The data classes send getId() as the id
 * parameter of their requests.
 */
package com.brivelor.ibb.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** 登录用户；pwd 为明文密码，只存本地 */
@DatabaseTable(tableName = "user")
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * id is the table's primary key, so two stored users can't share one id.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String at;
	@DatabaseField
	private String pwd;
	@DatabaseField
	private String ic;
	@DatabaseField
	private String na;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAt() {
		return at;
	}

	public void setAt(String at) {
		this.at = at;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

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
}
