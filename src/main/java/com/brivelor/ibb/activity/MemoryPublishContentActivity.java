/*
 * Publishes a post made of text plus an optional local picture, whose path comes in the
 * "SELECT_PHOTO_PATH" extra. publish checks the input, shows a loading dialog and uploads through
 * HttpPostFiles. The callback turns the reply into a code and posts it to mHandler. mHandler
 * closes the dialog, then either finishes with a success toast or shows a failure toast.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostFiles;
import com.brivelor.ibb.net.HttpUploadFilesResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布记忆: 文字 + 可选图片 ("SELECT_PHOTO_PATH")
 */
public class MemoryPublishContentActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "MemoryPublishContentActivity";
	private EditText publish_content_et;
	private String picPath;
	private Dialog mDialog;

	// msg.what = 服务端返回的z, -1 为请求失败
	private Handler mHandler = new Handler() {
		// Only z == 1 counts as success. Any other server code, and -1 for a failed or unparsable
		// reply, shows publish_fail and keeps the page open so the user can retry.
		public void handleMessage(Message msg) {
			mDialog.cancel();
			if (msg.what == 1) {
				show(R.string.publish_success);
				finish();
			} else {
				show(R.string.publish_fail);
			}
		}
	};

	private HttpUploadFilesResultCallback callback = new HttpUploadFilesResultCallback() {
		@Override
		public void uploadSuccess(String urlStr, Object resultData) {
			// Stays -1 when the reply is not JSON or has no integer z, so a bad reply is handled
			// as a failure.
			int z = -1;
			try {
				z = new JSONObject((String) resultData).getInt("z");
			} catch (JSONException e) {
				MyLog.e(TAG, e.getMessage());
			}
			// The code goes to the handler instead of being acted on here, so the dialog and
			// toasts are touched on the main thread, where the activity and mHandler are created.
			mHandler.sendEmptyMessage(z);
		}

		@Override
		public void uploadFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			MyLog.e(TAG, errMsg + httpResponseCode);
			mHandler.sendEmptyMessage(-1);
		}

		// Per-file progress and URL events are not used; only the overall result matters.
		@Override
		public void onUploadSuccessFile(String key, String url) {
		}

		@Override
		public void onUploadProcess(long uploadSize, String key, String url) {
		}

		@Override
		public void initUpload(long fileSize, String key, String url) {
		}

		@Override
		public void fileUrl(String key, String url, String msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memory_publish_layout);
		MyApplication.getInstance().addActivity(this);
		mDialog = DialogFactory.createDialogForLoadingSameStyle(this);

		ImageView main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		findViewById(R.id.main_right_icon).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tx_TopBarTitle))
				.setText(R.string.publish_title);

		publish_content_et = (EditText) findViewById(R.id.publish_content_et);
		ImageView publish_img = (ImageView) findViewById(R.id.publish_img);
		picPath = getIntent().getStringExtra("SELECT_PHOTO_PATH");
		if (TextUtils.isEmpty(picPath)) {
			publish_img.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage("file://" + picPath,
					publish_img);
		}
		findViewById(R.id.publish_bt).setOnClickListener(this);
	}

	private void publish() {
		String txt = publish_content_et.getText().toString().trim();
		// A post needs text or a picture; text that is only whitespace counts as empty because of
		// the trim.
		if (TextUtils.isEmpty(txt) && TextUtils.isEmpty(picPath)) {
			show(R.string.publish_empty);
			return;
		}
		mDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		// Requires a logged-in user in MyApplication.APP_USER.
		params.put("id", MyApplication.APP_USER.getId());
		params.put("txt", txt);
		Map<String, String> files = new HashMap<String, String>();
		// The "pic" entry is always sent, as an empty path when there is no picture.
		files.put("pic", TextUtils.isEmpty(picPath) ? "" : picPath);
		HttpPostFiles.getInstance().asynUplaodFiles(Config.host_publishContent,
				files, params, callback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.publish_bt:
			publish();
			break;
		default:
			break;
		}
	}

	private void show(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}
}
