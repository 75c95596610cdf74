/*
 * A list with pull-to-refresh and load-more, all handled by an XListHelper that adds its header
 * and footer rows during construction, before any adapter can be set.
 */
package com.brivelor.ibb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** 下拉刷新、上拉加载的 ListView */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final XListHelper mPull = new XListHelper(this);

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mPull.mListener = listener;
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Passes each event to the helper first, then lets the list scroll normally.
		mPull.onTouch(ev);
		return super.onTouchEvent(ev);
	}
}
