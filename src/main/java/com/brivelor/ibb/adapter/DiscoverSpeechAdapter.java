/*
 * Lists a speech device's timings, each shown as a time-and-text row built by
 * CallDetailAdapter.row. The bean is kept by reference, so its timings list is read afresh on
 * every call.
 */
package com.brivelor.ibb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivelor.ibb.bean.SpeechInfoBean;
import com.brivelor.ibb.bean.SpeechTimingBean;

/** 语音设备的定时列表, 列出全部定时; 直接读取 bean.timings */
public class DiscoverSpeechAdapter extends BaseAdapter {

	private Context mContext;
	private SpeechInfoBean mBean;

	// 第三个参数不作条数上限
	public DiscoverSpeechAdapter(Context context, SpeechInfoBean bean, int type) {
		mContext = context;
		mBean = bean;
	}

	@Override
	public int getCount() {
		// A null bean gives an empty list. A non-null bean must have a non-null timings list.
		return mBean == null ? 0 : mBean.timings.size();
	}

	@Override
	public Object getItem(int position) {
		return mBean.timings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpeechTimingBean timing = mBean.timings.get(position);
		return CallDetailAdapter.row(mContext, convertView, parent, timing.getTm(), timing.getTxt());
	}
}
