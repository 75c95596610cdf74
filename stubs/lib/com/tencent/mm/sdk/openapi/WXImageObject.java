// Stand-in for the old WeChat SDK (another app that can't be had here): an image given by its file path.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public static final String KEY_IMAGE_PATH = "_wximageobject_imagePath";
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}

	@Override
	public int type() {
		return TYPE_IMAGE;
	}

	@Override
	public void serialize(Bundle b) {
		b.putString(KEY_IMAGE_PATH, imagePath);
	}
}
