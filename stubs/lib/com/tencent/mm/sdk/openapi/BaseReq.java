// Stand-in for the old WeChat SDK (another app that can't be had here): a request handed to WeChat as Bundle extras.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
	public static final String KEY_TYPE = "_wxapi_command_type";
	public static final String KEY_TRANSACTION = "_wxapi_basereq_transaction";
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt(KEY_TYPE, getType());
		b.putString(KEY_TRANSACTION, transaction);
	}
}
