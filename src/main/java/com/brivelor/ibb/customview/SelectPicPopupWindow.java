/*
 * Shows a full-screen popup whose two action buttons report to the caller's listener and whose
 * cancel button dismisses it. When asked, a tap on the layout's background also dismisses it.
 */
package com.brivelor.ibb.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brivelor.ibb.R;

/** 底部弹出的分享菜单: 分享到微信、发送短信、取消 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, boolean dismissOnOutsideTouch) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null);
		view.findViewById(R.id.btn_weixin).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_short_message).setOnClickListener(itemsOnClick);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		view.findViewById(R.id.btn_cancel).setOnClickListener(close);
		// 点击菜单外的半透明区域是否关闭
		if (dismissOnOutsideTouch) {
			// Taps on the buttons go to their own listeners, so only taps on the area outside them
			// reach this one.
			view.setOnClickListener(close);
		}
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// A fully transparent background, so only the inflated layout's own colours show.
		setBackgroundDrawable(new ColorDrawable(0));
	}
}
