/*
 * Passes all three arguments straight to CallDetailAdapter and adds no behaviour.
 */
package com.brivelor.ibb.adapter;

import java.util.ArrayList;

import android.content.Context;

import com.brivelor.ibb.bean.CallDetailBean;

/** 发现页呼叫设备的通知列表, 与 CallDetailAdapter 相同 */
public class DiscoverCallAdapter extends CallDetailAdapter {

	public DiscoverCallAdapter(Context context, ArrayList<CallDetailBean> datas, String did) {
		super(context, datas, did);
	}
}
