/*
 * An expandable list with the same pull-to-refresh and load-more behaviour as XListView, handing
 * all of it to an XListHelper built while the view is constructed.
 */
package com.brivelor.ibb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/** 下拉刷新、上拉加载的 ExpandableListView */
public class XExListView extends ExpandableListView {

	/**
	 * Extends XListView's listener type so the shared helper can store it.
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	private final XListHelper mPull = new XListHelper(this);

	public XExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mPull.mListener = listener;
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper sees each event before the list scrolls on it.
		mPull.onTouch(ev);
		return super.onTouchEvent(ev);
	}
}
