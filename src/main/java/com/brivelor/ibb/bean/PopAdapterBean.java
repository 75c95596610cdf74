/*
 * Takes text before icon and passes both to PopWindowBean in its order.
 */
package com.brivelor.ibb.bean;

/** 弹出菜单项（参数顺序：类型、文字、图标） */
public class PopAdapterBean extends PopWindowBean {
	public PopAdapterBean(String type, String text, int icon) {
		super(type, icon, text);
	}
}
