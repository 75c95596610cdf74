/*
 * Shows one TextView tab per page title, each a fixed share of the screen width, and keeps the row
 * scrolled and coloured to follow a ViewPager. setViewPager installs a page listener that moves
 * the row, recolours the tabs and then forwards each event to the listener from
 * setOnPageChangeListener. That listener must therefore be set first, and tab clicks need
 * setViewPager to have run.
 */
package com.brivelor.ibb.customview;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 与 ViewPager 联动的标题栏: 每页一个标题, 当前页高亮 */
public class ViewPagerIndicator extends LinearLayout {

	public interface PageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private static final int COLOR_NORMAL = Color.parseColor("#888888");
	private static final int COLOR_HIGHLIGHT = Color.parseColor("#2DCC6F");
	/**
	 * Tabs are sized when they are created, so set this before setTabItemTitles; it must not be 0.
	 */
	private int mTabVisibleCount = 3;
	private PageChangeListener mListener;
	private ViewPager mViewPager;

	public ViewPagerIndicator(Context context) {
		super(context);
	}

	public void setVisibleTabCount(int count) {
		mTabVisibleCount = count;
	}

	public void setOnPageChangeListener(PageChangeListener listener) {
		mListener = listener;
	}

	private int tabWidth() {
		// A 1080-pixel-wide screen with 3 visible tabs gives 360 pixels per tab.
		return getResources().getDisplayMetrics().widthPixels / mTabVisibleCount;
	}

	public void setTabItemTitles(List<String> titles) {
		removeAllViews();
		if (titles == null) {
			return;
		}
		for (int i = 0; i < titles.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(16);
			tab.setTextColor(COLOR_NORMAL);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			addView(tab, new LayoutParams(tabWidth(), LayoutParams.MATCH_PARENT));
		}
	}

	public void setViewPager(ViewPager viewPager, int pos) {
		mViewPager = viewPager;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				scroll(position, positionOffset);
				mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				highLight(position);
				mListener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mListener.onPageScrollStateChanged(state);
			}
		});
		viewPager.setCurrentItem(pos);
		// Also highlights directly, since the pager may report no selection for a page it already
		// shows.
		highLight(pos);
	}

	// 让当前标题保持在可见区域中间
	public void scroll(int position, float offset) {
		int width = tabWidth();
		int max = Math.max(0, getChildCount() - mTabVisibleCount) * width;
		// With six tabs of 360 pixels and 3 visible, page 4 at offset 0.5 gives x = (4.5 - 1) *
		// 360 = 1260, clamped to the maximum of 1080. (mTabVisibleCount - 1) / 2 uses integer
		// division.
		int x = (int) ((position + offset - (mTabVisibleCount - 1) / 2) * width);
		scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	public void UpdateCurHighLightTextView(int position, String title) {
		((TextView) getChildAt(position)).setText(title);
		highLight(position);
	}

	private void highLight(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_HIGHLIGHT : COLOR_NORMAL);
		}
	}
}
