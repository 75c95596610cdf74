// Stand-in for the TUTK IOTC camera SDK (a device that can't be had here): the video view, which listens
// to its camera and draws the last frame scaled to its size.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class Monitor extends View implements IRegisterIOTCListener {
	private Camera mCamera;
	private int mAVChannel;
	private volatile Bitmap mLastFrame;
	private final Rect dst = new Rect();

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void attachCamera(Camera camera, int avChannel) {
		mCamera = camera;
		mAVChannel = avChannel;
		camera.registerIOTCListener(this);
	}

	public Bitmap getLastFrame() {
		return mLastFrame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bmp = mLastFrame;
		if (bmp == null || bmp.isRecycled())
			return;
		dst.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(bmp, null, dst, null);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == mCamera && avChannel == mAVChannel) {
			mLastFrame = bmp;
			postInvalidate();
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
