// Stand-in for the old WeChat SDK (another app that can't be had here): receives what handleIntent finds.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
