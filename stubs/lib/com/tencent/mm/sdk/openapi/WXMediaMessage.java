// Stand-in for the old WeChat SDK (another app that can't be had here): the shared message; setThumbImage stores a JPEG of the bitmap.
package com.tencent.mm.sdk.openapi;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.os.Bundle;

public class WXMediaMessage {
	public static final String KEY_TITLE = "_wxobject_title";
	public static final String KEY_DESCRIPTION = "_wxobject_description";
	public static final String KEY_THUMBDATA = "_wxobject_thumbdata";
	public static final String KEY_OBJECT_TYPE = "_wxobject_type";
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public interface IMediaObject {
		int TYPE_IMAGE = 2;
		int TYPE_APPDATA = 7;

		int type();

		void serialize(Bundle b);
	}

	public void setThumbImage(Bitmap bmp) {
		if (bmp == null)
			return;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}

	void toBundle(Bundle b) {
		b.putString(KEY_TITLE, title);
		b.putString(KEY_DESCRIPTION, description);
		b.putByteArray(KEY_THUMBDATA, thumbData);
		if (mediaObject != null) {
			b.putInt(KEY_OBJECT_TYPE, mediaObject.type());
			mediaObject.serialize(b);
		}
	}
}
