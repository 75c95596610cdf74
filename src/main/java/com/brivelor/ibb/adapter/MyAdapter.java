/*
 * Passes the context and item list on to PopWindowAdapter and adds no behaviour of its own.
 */
package com.brivelor.ibb.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.widget.PopupWindow;

import com.brivelor.ibb.bean.PopAdapterBean;

/** 摄像头页的下拉菜单, 行与 PopWindowAdapter 相同 */
public class MyAdapter extends PopWindowAdapter {

	public MyAdapter(Context context, ArrayList<PopAdapterBean> list, PopupWindow popupWindow) {
		super(context, list);
	}
}
