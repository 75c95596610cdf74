/*
 * Menu item whose type, icon resource id and label are set once in the constructor; there are no
 * setters.
 */
package com.brivelor.ibb.bean;

/** 弹出菜单项 */
public class PopWindowBean {
	private String type;
	private int icon;
	private String text;

	public PopWindowBean(String type, int icon, String text) {
		this.type = type;
		this.icon = icon;
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public int getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}
}
