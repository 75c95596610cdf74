/*
 * Draws a clock face with hour and minute hands from mCurTime and lets the user drag the minute
 * hand, carrying the hour across twelve o'clock. Call init and setCenter before the first draw,
 * and set clk_handle before touches arrive.
 */
package com.brivelor.ibb.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/** 可拖动分针选择时间的表盘: 拖动时发 10004, 松手时发 10001 */
public class MyClockView extends View {

	public static class CurTime {
		public int mHour;
		public int mMinute;

		public void setHourMinute(int h, int m) {
			mHour = h;
			mMinute = m;
		}
	}

	public CurTime mCurTime = new CurTime();
	public Handler clk_handle;
	private Bitmap mFace, mHourHand, mMinuteHand;
	private int mCenterX, mCenterY, mHourOffset, mMinuteOffset;

	public MyClockView(Context context) {
		super(context);
	}

	public void init(Bitmap face, Bitmap hourHand, Bitmap minuteHand) {
		mFace = face;
		mHourHand = hourHand;
		mMinuteHand = minuteHand;
	}

	public void setCenter(int x, int y) {
		mCenterX = x;
		mCenterY = y;
	}

	// 指针转轴离指针图片底边的距离
	public void setPointOffset(int hourOffset, int minuteOffset) {
		mHourOffset = hourOffset;
		mMinuteOffset = minuteOffset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mFace, mCenterX - mFace.getWidth() / 2f, mCenterY - mFace.getHeight() / 2f, null);
		// The hour hand moves with the minutes: 7:30 gives (7 + 0.5) * 30 = 225 degrees, and the
		// minute hand gives 30 * 6 = 180.
		drawHand(canvas, mHourHand, mHourOffset, (mCurTime.mHour % 12 + mCurTime.mMinute / 60f) * 30);
		drawHand(canvas, mMinuteHand, mMinuteOffset, mCurTime.mMinute * 6);
	}

	private void drawHand(Canvas canvas, Bitmap hand, int offset, float degree) {
		canvas.save();
		canvas.rotate(degree, mCenterX, mCenterY);
		// The hand bitmap stands upright with its bottom offset pixels below the centre, so it
		// rotates about its axle.
		canvas.drawBitmap(hand, mCenterX - hand.getWidth() / 2f, mCenterY - hand.getHeight() + offset, null);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Angle runs clockwise from twelve o'clock: a touch straight right of the centre gives 90,
		// and straight left gives -90, which becomes 270.
		double angle = Math.toDegrees(Math.atan2(event.getX() - mCenterX, mCenterY - event.getY()));
		if (angle < 0) {
			angle += 360;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 只有按在分针附近才开始拖动
			double diff = Math.abs(angle - mCurTime.mMinute * 6);
			// Takes the shorter way round, so 355 and 5 degrees are 10 apart; returning false
			// means no further events of this gesture reach the view.
			if (Math.min(diff, 360 - diff) > 30) {
				return false;
			}
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Each minute is 6 degrees, so 93 degrees gives minute 15.
			int minute = (int) (angle / 6) % 60;
			int hour = mCurTime.mHour;
			// Crossing twelve forward, for example from 58 to 2, adds an hour; crossing back from
			// 5 to 50 subtracts one, wrapping hour 0 to 23.
			if (mCurTime.mMinute >= 45 && minute < 15) {
				hour = (hour + 1) % 24;
			} else if (mCurTime.mMinute < 15 && minute >= 45) {
				hour = (hour + 23) % 24;
			}
			if (minute != mCurTime.mMinute) {
				mCurTime.setHourMinute(hour, minute);
				invalidate();
				clk_handle.sendEmptyMessage(10004);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			clk_handle.sendEmptyMessage(10001);
			break;
		}
		return true;
	}
}
