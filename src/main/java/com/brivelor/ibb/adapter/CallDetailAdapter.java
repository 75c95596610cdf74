/*
 * Binds a list of call records to rows that show a formatted time and a description. The static
 * row helper inflates item_call_detail, or reuses a recycled row, and fills its two text fields.
 * DiscoverSpeechAdapter also builds its rows with this helper.
 */
package com.brivelor.ibb.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.CallDetailBean;
import com.brivelor.ibb.tools.DateFormatTools;

/** 呼叫设备的通知列表: 时间 + 描述 */
public class CallDetailAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference, not copied, so later changes to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<CallDetailBean> mDatas;

	public CallDetailAdapter(Context context, ArrayList<CallDetailBean> datas, String did) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallDetailBean bean = mDatas.get(position);
		// tm must hold numeric text: Long.valueOf throws NumberFormatException on null or
		// non-numeric input.
		return row(mContext, convertView, parent, DateFormatTools.toDateString(Long.valueOf(bean.getTm())), bean.getDes());
	}

	// 时间 + 文字的一行 (item_call_detail)
	static View row(Context context, View convertView, ViewGroup parent, String time, String text) {
		// A recycled row is reused without checking its layout, so only rows built here may come
		// back as convertView. Inflating with attachToRoot false leaves attaching the row to the
		// list.
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_call_detail, parent, false);
		((TextView) v.findViewById(R.id.item_time)).setText(time);
		((TextView) v.findViewById(R.id.item_text)).setText(text);
		return v;
	}
}
