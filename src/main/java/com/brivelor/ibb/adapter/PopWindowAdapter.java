/*
 * Binds menu items to rows that show an icon resource and a label, inflating item_pop_row or
 * reusing a recycled row. The wildcard list type lets subclasses such as MyAdapter pass lists of
 * PopWindowBean subtypes without copying them.
 */
package com.brivelor.ibb.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.PopWindowBean;

/** 下拉菜单: 图标 + 文字 */
public class PopWindowAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Through the wildcard type, nothing but null can be added to the list via this field.
	 */
	private List<? extends PopWindowBean> mList;

	public PopWindowAdapter(Context context, List<? extends PopWindowBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.item_pop_row, parent, false);
		// Both views are set on every bind, so nothing from a recycled row's previous item
		// remains.
		PopWindowBean bean = mList.get(position);
		((ImageView) v.findViewById(R.id.pop_row_icon)).setImageResource(bean.getIcon());
		((TextView) v.findViewById(R.id.pop_row_text)).setText(bean.getText());
		return v;
	}
}
