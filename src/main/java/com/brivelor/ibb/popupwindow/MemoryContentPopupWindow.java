/*
 * Long-press menu with comment, copy-text and delete rows, all wired to one caller-supplied click
 * listener that distinguishes them by view id. The popup wraps its content, takes focus, animates
 * with popupstyle and is dismissed by a touch on its content view that no row handles.
 */
package com.brivelor.ibb.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brivelor.ibb.R;

/**
 * 
 * 备忘录的长按事件
 * 
 */
public class MemoryContentPopupWindow extends PopupWindow {
	private LinearLayout content_copytext_layout, content_delete_layout, content_comment_layout;
	private View mPopupView;
	private Context mContext;

	/**
	 * Unlike the content action popup, any Context works here because it is only used to get the
	 * inflater.
	 */
	public MemoryContentPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null parent means the XML root's layout params are ignored; the window size comes from
		// the WRAP_CONTENT calls below.
		mPopupView = inflater.inflate(R.layout.item_memorycontent_popupwindow_layout, null);
		content_comment_layout = (LinearLayout) mPopupView.findViewById(R.id.content_comment_layout);
		content_comment_layout.setOnClickListener(itemsOnClick);
		content_copytext_layout = (LinearLayout) mPopupView.findViewById(R.id.content_copytext_layout);
		content_copytext_layout.setOnClickListener(itemsOnClick);
		content_delete_layout = (LinearLayout) mPopupView.findViewById(R.id.content_delete_layout);
		content_delete_layout.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mPopupView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popupstyle);
		// mPopupView添加OnTouchListener监听，触摸时销毁弹出框
		mPopupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event, so the popup closes on the first touch event
				// that reaches its root view.
				dismiss();
				return true;
			}
		});
	}

}
