// Stand-in for the old WeChat SDK (another app that can't be had here): the "send a message" request and its answer.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class SendMessageToWX {
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public static final String KEY_SCENE = "_wxapi_sendmessagetowx_req_scene";
		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return COMMAND_SENDMESSAGE_TO_WX;
		}

		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putInt(KEY_SCENE, scene);
			message.toBundle(b);
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return COMMAND_SENDMESSAGE_TO_WX;
		}
	}
}
