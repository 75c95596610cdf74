/*
 * The constructor ignores its context, and the class keeps no state.
 */
package com.brivelor.ibb.tools;

import android.content.Context;

/** 网络工具（调用方只创建实例） */
public class NetWorkUtils {

	public NetWorkUtils(Context context) {
	}
}
