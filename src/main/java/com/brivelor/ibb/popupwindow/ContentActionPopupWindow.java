/*
 * Popup menu with forward, report and delete rows that all share one caller-supplied click
 * listener, so the caller tells them apart by view id. The window wraps its content, takes focus
 * and animates with popupstyle. A touch on the content view that no row consumes dismisses it.
 */
package com.brivelor.ibb.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brivelor.ibb.R;

/**内容操作菜单（转发、举报、删除）*/
public class ContentActionPopupWindow  extends PopupWindow{
	private LinearLayout content_forward_layout, content_report_layout, content_delete_layout;
	private View mPopupView;
	private Activity mContext;

	/**
	 * The listener receives clicks from all three rows; the context must be an Activity to supply
	 * the inflater.
	 */
	public ContentActionPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root's layout params in the XML are not applied; the
		// WRAP_CONTENT sizes set below decide the window size.
		mPopupView = inflater.inflate(R.layout.item_memory_popupwindow_layout, null);
		content_forward_layout = (LinearLayout) mPopupView.findViewById(R.id.content_forward_layout);
		content_forward_layout.setOnClickListener(itemsOnClick);
		content_report_layout = (LinearLayout) mPopupView.findViewById(R.id.content_report_layout);
		content_report_layout.setOnClickListener(itemsOnClick);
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
        mPopupView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event, so the first touch event that reaches the
				// root, such as ACTION_DOWN, closes the popup.
				dismiss();
				return true;
			}
        });
	}

}
