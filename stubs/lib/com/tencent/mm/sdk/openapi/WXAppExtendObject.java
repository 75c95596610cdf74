// Stand-in for the old WeChat SDK (another app that can't be had here): app data (file bytes and extra info).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public static final String KEY_FILE_DATA = "_wxappextendobject_fileData";
	public static final String KEY_EXT_INFO = "_wxappextendobject_extInfo";
	public byte[] fileData;
	public String extInfo;

	@Override
	public int type() {
		return TYPE_APPDATA;
	}

	@Override
	public void serialize(Bundle b) {
		b.putByteArray(KEY_FILE_DATA, fileData);
		b.putString(KEY_EXT_INFO, extInfo);
	}
}
