// Stand-in for the old WeChat SDK (another app that can't be had here): WeChat's answer, read back from an Intent.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {
	public static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
	public int errCode;

	public abstract int getType();

	public void fromBundle(Bundle b) {
		errCode = b.getInt(KEY_ERRCODE);
	}
}
