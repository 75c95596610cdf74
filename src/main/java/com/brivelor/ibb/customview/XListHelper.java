/*
 * Adds a header row and a footer row to a list and drives them from its touch events. Dragging
 * down at the top grows the header, and releasing past the ready height starts a refresh. Dragging
 * up at the end past the same distance, or tapping the footer, starts loading more. mRefreshing
 * and mLoading block a second request until stopRefresh or stopLoadMore clears them.
 */
package com.brivelor.ibb.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** XListView 与 XExListView 共用的下拉刷新 / 上拉加载 */
class XListHelper {

	private final ListView mList;
	private final TextView mHeader, mFooter;
	/**
	 * Serves both as the trigger distance and as the height of the header and footer rows.
	 */
	private final int mReadyHeight;
	private boolean mRefreshEnable = true, mLoadEnable, mRefreshing, mLoading;
	private float mLastY = -1, mPullUp;
	XListView.IXListViewListener mListener;

	XListHelper(ListView list) {
		mList = list;
		Context context = list.getContext();
		// Must be set before addRow, which sizes the rows with it; 60dp is 120 pixels at density
		// 2.
		mReadyHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = addRow(context, true);
		mFooter = addRow(context, false);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setHeaderHeight(0);
		setPullLoadEnable(false);
	}

	private TextView addRow(Context context, boolean header) {
		LinearLayout box = new LinearLayout(context);
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		box.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mReadyHeight));
		if (header) {
			mList.addHeaderView(box, null, false);
		} else {
			mList.addFooterView(box, null, false);
		}
		return text;
	}

	private int headerHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeader.setLayoutParams(lp);
		mHeader.setText(mRefreshing ? "正在刷新..." : height > mReadyHeight ? "松开刷新" : "下拉刷新");
	}

	void onTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A negative mLastY means no down event was seen, so the first move adds nothing
			// instead of jumping.
			float dy = mLastY < 0 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mRefreshEnable && !mRefreshing && mList.getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
				// The drag is damped: moving 180 pixels down grows the header by 100, and dragging
				// up while it shows shrinks it.
				setHeaderHeight(headerHeight() + (int) (dy / 1.8f));
				// Keeps the header in view while it is being pulled.
				mList.setSelection(0);
			} else if (mLoadEnable && dy < 0 && mList.getLastVisiblePosition() == mList.getCount() - 1) {
				// dy is negative when dragging up, so this adds the upward distance.
				mPullUp -= dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mRefreshEnable && !mRefreshing) {
				// Without a listener, a full pull simply collapses the header.
				if (headerHeight() > mReadyHeight && mListener != null) {
					mRefreshing = true;
					setHeaderHeight(mReadyHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPullUp > mReadyHeight) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
	}

	private void startLoadMore() {
		if (mLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
		stopLoadMore();
	}

	void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
		stopRefresh();
	}

	void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}
}
