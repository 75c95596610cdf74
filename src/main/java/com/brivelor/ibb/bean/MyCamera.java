/*
 * Camera subclass that stores a name, UID and password, fixed at construction and returned by its
 * three getters.
 */
package com.brivelor.ibb.bean;

import com.tutk.IOTC.Camera;

/** 带名称、UID、密码的摄像头 */
public class MyCamera extends Camera {
	private final String name;
	private final String uid;
	private final String pwd;

	public MyCamera(String name, String uid, String pwd) {
		this.name = name;
		this.uid = uid;
		this.pwd = pwd;
	}

	public String getName() {
		return name;
	}

	public String getUID() {
		return uid;
	}

	public String getPassword() {
		return pwd;
	}
}
