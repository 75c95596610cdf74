/*
 * Shows and edits the settings of one shared device, found in MyApplication.share_devices by the
 * "tmpdid" extra and held in intentData. The user can rename it, pick a picture from the camera or
 * the album, or delete it. A new picture is cropped to 200x200, saved under ROOT_PATH and uploaded
 * with the name through HttpPostFiles. Deletion goes through HttpPostData. Both network callbacks
 * only post Message codes to handler, which shows toasts, updates intentData, sets the activity
 * result or returns to MainActivity. The quality and WiFi rows open their own screens for the
 * matching MyCamera.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.MyCamera;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpPostFiles;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.net.HttpUploadFilesResultCallback;
import com.brivelor.ibb.tools.AppTools;
import com.brivelor.ibb.tools.IconImageUtils;
import com.brivelor.ibb.tools.ImageTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingCamActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "SettingCamActivity";
	/**
	 * Message codes sent from the network callbacks to handler. SUCCESS and FAIL report the info
	 * upload; DELDEVICEINFO and DELNODEVICE report the delete request.
	 */
	private static final int FAIL = 1002;
	private static final int SUCCESS = 1001;
	private static final int DELNODEVICE = 1005;
	private static final int DELDEVICEINFO = 1004;
	private TextView tx_TopBarTitle, main_right_text;
	private ImageView main_left_icon, main_right_icon;
	private RoundImageView img;
	private TextView deviceType, customName, deviceNum;
	private LinearLayout customName_layout, deleteDeviceLayout,customQuality_layout,customWIFI_layout;
	// 从上一个页面传递过来的数据
	private DiscoverListBean intentData ;

	/**
	 * TAKE_PICTURE and CHOOSE_PICTURE are compared with the picker dialog's item index (0 =
	 * camera, 1 = album). CROP and CROP_PICTURE are the request codes that onActivityResult
	 * switches on.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private static final int CHOOSE_PICTURE = 0x000001;
	private static final int CROP = 0x0000002;
	private static final int CROP_PICTURE = 0x000003;
	/**
	 * Root of external storage. The camera capture file and the cropped icon file ibbIcon.jpg are
	 * both written here.
	 */
	public static final String ROOT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Assigned only when the delete dialog is confirmed, just before removeItemAction, which
	 * relies on it being set.
	 */
	private HttpPostData mHttpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_cam_layout);
		MyApplication.getInstance().addActivity(this);
		// When the extra is absent or has no entry in share_devices, intentData stays null and
		// initData leaves the default texts in place.
		String tmpdid = getIntent().getStringExtra("tmpdid");
		if(tmpdid!=null){
			intentData = MyApplication.share_devices.get(tmpdid);
		}

		// Used by getAction for every info update, whether or not a picture is sent.
		mHttpPostFiles = HttpPostFiles.getInstance();

		initView();
		initData();
	}

	/**
	 * "云呼" is only a default; a found device overwrites it with its name, which is also used for
	 * the editable name field.
	 */
	private void initData() {
		deviceType.setText("云呼");
		if (intentData != null) {
			deviceNum.setText(intentData.getDid()+"");
			deviceType.setText(intentData.getNm());
			customName.setText(intentData.getNm());
			settingIcon();
		}

	}

	/**
	 * Each clickable view registers this activity as its listener, and onClick dispatches on the
	 * view id.
	 */
	private void initView() {
		 	main_left_icon = (ImageView)findViewById(R.id.main_left_icon);
			main_left_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.img_back_on));
			main_left_icon.setOnClickListener(this);
			main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
			main_right_icon.setVisibility(View.GONE);
			tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
			tx_TopBarTitle.setText("云眼设置");
			main_right_text = (TextView) findViewById(R.id.main_right_text);
			main_right_text.setVisibility(View.GONE);
			main_right_text.setText("确定");
			main_right_text.setOnClickListener(this);

		img = (RoundImageView) findViewById(R.id.img);
		img.setOnClickListener(this);
		deviceType = (TextView) findViewById(R.id.deviceType);
		deviceNum = (TextView) findViewById(R.id.deviceNum);
		customName = (TextView) findViewById(R.id.customName);
		customName_layout = (LinearLayout) findViewById(R.id.customName_layout);
		customName_layout.setOnClickListener(this);
		deleteDeviceLayout = (LinearLayout) findViewById(R.id.deleteDeviceLayout);
		deleteDeviceLayout.setOnClickListener(this);
		
		customQuality_layout = (LinearLayout) findViewById(R.id.customQuality_layout);
		customQuality_layout.setOnClickListener(this);
		customWIFI_layout = (LinearLayout) findViewById(R.id.customWIFI_layout);
		customWIFI_layout.setOnClickListener(this);
		
	}

	private void settingIcon() {
		String ic = intentData.getPic()+"";
		if (TextUtils.isEmpty(ic) || ic.equals("null")) {
			img.setImageDrawable(getResources().getDrawable(R.drawable.d));
		} else {
			ImageLoader.getInstance().displayImage(ic, img);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
			showPicturePicker();
			break;
		case R.id.customName_layout:
			settingDeviceName();
			break;
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.main_right_text:
			modifyDeviceAction(urls);
			break;
		case R.id.deleteDeviceLayout:

			// Only the positive button sends the delete request; its answer arrives in
			// getDDeviceInfoCallBack.
			final AlertDialog dlg = new AlertDialog.Builder(this)
					.setMessage("确定要删除该设备？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
										int i) {
									mHttpClient = HttpPostData.getInstance();
									removeItemAction();
								}
							})
					.setNegativeButton("取消", null).create();
			dlg.show();
			break;
			
			case R.id.customQuality_layout:
				
				// The cameras map is keyed by the did without its first six characters. For a
				// ten-character did, the key is its last four characters. The did must be at least
				// six characters long for substring(6), and the screen opens only when the camera
				// is present.
				MyCamera mCamera = MyApplication.cameras.get(intentData.getDid()
						.substring(6));
				if (mCamera != null) {
					Intent intent = new Intent(this,
							SettingCameraQualityActivity.class);
					intent.putExtra("did", intentData.getDid().substring(6));
					startActivity(intent);
				}
				break;
			case R.id.customWIFI_layout:
				MyCamera wifiCamera = MyApplication.cameras.get(intentData.getDid()
						.substring(6));
				if (wifiCamera != null) {
					Intent wifiIntent = new Intent(this,
							SettingCameraWifiActivity.class);
					wifiIntent.putExtra("did", intentData.getDid().substring(6));
					startActivity(wifiIntent);
				}
				break;

		default:
			break;
		}
	}

	// 设置设备名称
	private void settingDeviceName() {
		// The dialog is prefilled with the current name. Confirming writes the text into
		// customName and calls modifyDeviceAction(""), so only the name is sent. intentData's name
		// changes only after the server reports success.
		View view = LayoutInflater.from(this).inflate(
				R.layout.custom_device_name_layout, null);
		final EditText name = (EditText) view.findViewById(R.id.customEditName);
		name.setText(intentData.getNm());
		final AlertDialog dlg = new AlertDialog.Builder(this)
				.setView(view)
				.setPositiveButton("确   定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						customName.setText(name.getText().toString());

						modifyDeviceAction("");
					}
				}).setNegativeButton("取  消", null).create();
		dlg.show();
	}

	/**
	 * 显示选择对话框
	 */
	public void showPicturePicker() {
		// Both choices use request code CROP, so onActivityResult sends the camera shot and the
		// album pick down the same cropping path.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("图片来源");
		builder.setNegativeButton("取消", null);
		builder.setItems(new String[] { "拍照", "相册" },
				new DialogInterface.OnClickListener() {
					int REQUEST_CODE;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case TAKE_PICTURE:
							// 拍照
							Intent openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							REQUEST_CODE = CROP;
							// The previous capture file named under "bigIcon" is deleted, and a
							// new name built from the current milliseconds plus ".jpg" is stored.
							// It is committed before launching the camera so onActivityResult can
							// rebuild the file URI when the camera returns no data.
							SharedPreferences sharedPreferences = getSharedPreferences(
									"ibbTemp", Context.MODE_PRIVATE);
							ImageTools.deletePhotoAtPathAndName(ROOT_PATH,
									sharedPreferences.getString("bigIcon", ""));
							String fileName = String
									.valueOf(System.currentTimeMillis()) + ".jpg";
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							editor.putString("bigIcon", fileName);
							editor.commit();
							Uri imageUri = Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), fileName));
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									imageUri);
							startActivityForResult(openCameraIntent,
									REQUEST_CODE);
							break;
						case CHOOSE_PICTURE:
							// 选择照片
							Intent openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							REQUEST_CODE = CROP;
							openAlbumIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(openAlbumIntent,
									REQUEST_CODE);
							break;
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Asks the system crop activity for a square crop of outputX by outputY. On SDK 19 and above,
	 * the picked URI is first turned into a file path by AppTools.getPath and wrapped as a file
	 * URI. "return-data" asks for the bitmap in the "data" extra that the CROP_PICTURE branch
	 * reads.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");

		if (Build.VERSION.SDK_INT >= 19) {// 4.4 情况的处理
			String path = AppTools.getPath(this, uri);
			Uri u = Uri.fromFile(new File(path));
			intent.setDataAndType(u, "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so the picture and the stored names stay
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CROP:
			Uri uri;
			// With EXTRA_OUTPUT set, a camera may return a null Intent or one without a URI; the file
			// name saved under "bigIcon" is then used to rebuild the capture URI.
			if (data != null && data.getData() != null) {
				uri = data.getData();
				System.out.println("Data");
			} else {
				System.out.println("File");
				String fileName = getSharedPreferences("ibbTemp",
						Context.MODE_PRIVATE).getString("bigIcon", "");
				uri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), fileName));
			}
			// The 200x200 crop result comes back under CROP_PICTURE.
			cropImage(uri, 200, 200, CROP_PICTURE);
			break;
		case CROP_PICTURE:
			Bitmap photo = null;
			// This branch expects a non-null data Intent; a thumbnail is loaded from the returned
			// URI first, and the "data" extra is used only when that yields no bitmap. With neither,
			// the picture stays as it was.
			Uri photoUri = data.getData();
			if (photoUri != null) {
				 photo = IconImageUtils.loadImgThumbnail(photoUri.getPath(), 200, 200);
			}
			if (photo == null) {
				Bundle extra = data.getExtras();
				if (extra != null && extra.get("data") != null) {
					photo = (Bitmap) extra.get("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				}
			}
			if (photo == null)
				break;

			// settingIcon further down displays the image again from the saved file after the
			// caches are cleared.
			img.setImageURI(photoUri);
			// The icon is always saved under the same name, ibbIcon.jpg, so each new crop replaces
			// the last. Both url and urls point to ROOT_PATH/ibbIcon.jpg, and modifyDeviceAction
			// uploads only if a file exists at that path.
			String fileName = "ibbIcon.jpg";
			SharedPreferences.Editor editor = getSharedPreferences("ibbTemp",
					Context.MODE_PRIVATE).edit();
			editor.putString("ibb", fileName);
			editor.commit();

			String url = ROOT_PATH + File.separator + fileName;
			ImageTools.savePhotoToSDCard(photo, ROOT_PATH, "ibbIcon");
			urls = ROOT_PATH + File.separator + "ibbIcon.jpg";
			intentData.setPic("file://" + urls);
			urlIMG = "file://" + urls;
			// 清除ImageLoader缓存
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			settingIcon();

			if (!TextUtils.isEmpty(url)) {
				modifyDeviceAction(url);
			}

			break;
		}

	}

	/**
	 * urls holds the path of the last saved crop and is what the top-bar confirm click uploads. It
	 * is empty until a crop succeeds.
	 */
	String urls = "";
	private String urlIMG = "";

	/**
	 * An empty url is a name-only update and is sent at once. A non-empty url is sent only when
	 * that file exists; otherwise nothing is sent and no message is shown.
	 */
	private void modifyDeviceAction(String url) {
		String UID = MyApplication.APP_USER.getId();
		String did = intentData.getDid()+""; 
		if ("".equals(url)) {
			getAction(UID, did, url);
		} else {

			File file = new File(url);
			if (file.exists()) {
				getAction(UID, did, url);
			}
		}
	}

	/**
	 * vc is never changed in this class, so an empty value is sent as "vc" and copied into
	 * intentData on success.
	 */
	String vc = "";
	private HttpPostFiles mHttpPostFiles;

	/**
	 * With no user id, the user gets a login toast and LoginActivity opens. Otherwise the request
	 * posts id, the current name text as "dnm" and vc. It adds "did" only when the did is neither
	 * empty nor "null", and always includes a "pic" file entry, which may be an empty path. The
	 * upload runs asynchronously and its outcome goes to callback.
	 */
	private void getAction(String UID, String did, String url) {
		if (UID != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", "" + UID);
			if (did != null && !"".equals(did) && !"null".equals(did))
				params.put("did", did);
			params.put("dnm", "" + customName.getText().toString());
			params.put("vc", vc);
			Map<String, String> files = new HashMap<String, String>();
			files.put("pic", url + "");

			mHttpPostFiles.asynUplaodFiles(Config.host_setDeviceInfo2, files,
					params, callback);
		} else {
			Toast.makeText(SettingCamActivity.this, "您还没有登陆，请登陆~~~",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(SettingCamActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * The callbacks do no view work themselves. They post messages to handler, which was created
	 * with the activity on the main thread, so the toasts and view updates run on that thread.
	 */
	private HttpUploadFilesResultCallback callback = new HttpUploadFilesResultCallback() {
		@Override
		public void uploadSuccess(String urlStr, Object resultData) {

			Message msg = new Message();

			// Only a reply whose "z" field is 1 counts as success; a reply that is not a JSON
			// object is logged and reported as a failure.
			JSONTokener jt = new JSONTokener((String) resultData);
			try {
				JSONObject obj = (JSONObject) jt.nextValue();
				int z = obj.getInt("z");
				if (z == 1) {
					msg.what = SUCCESS;
					msg.obj = urlStr;
					handler.sendMessage(msg);
				} else {
					msg.what = FAIL;
					handler.sendMessage(msg);
				}
			} catch (JSONException | ClassCastException e) {
				MyLog.e(TAG, e.getMessage());
				msg.what = FAIL;
				handler.sendMessage(msg);
			}

		}

		@Override
		public void uploadFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			MyLog.i(TAG, " uploadFail: " + urlStr);
			MyLog.i(TAG, " uploadFail: " + errCode);
			MyLog.i(TAG, " uploadFail: " + httpResponseCode);
			MyLog.i(TAG, " uploadFail: " + errMsg);
			Message msg = new Message();
			msg.what = FAIL;
			msg.obj = errMsg;
			handler.sendMessage(msg);
		}

		// The per-file and progress callbacks only log and do not affect the result.
		@Override
		public void onUploadSuccessFile(String key, String url) {
			MyLog.i(TAG, " onUploadSuccessFile: key " + url);
		}

		@Override
		public void onUploadProcess(long uploadSize, String key, String url) {
		}

		@Override
		public void initUpload(long fileSize, String key, String url) {
			MyLog.i(TAG, " initUpload : key " + url + " " + fileSize);
		}

		@Override
		public void fileUrl(String key, String url, String msg) {
			MyLog.i(TAG, " initUpload : key " + url + " " + msg);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A success updates intentData's name and vc and sets RESULT_OK with "deviceName" and
			// "pic" extras. It does not finish, so the caller gets the result once the user leaves
			// the screen.
			case SUCCESS:
				Toast.makeText(SettingCamActivity.this, "修改信息成功！",Toast.LENGTH_LONG)
						.show();

				intentData.setNm(customName.getText()+"");
				intentData.setVc(vc);

				Intent mIntent = new Intent();
				mIntent.putExtra("deviceName",
						"" + customName.getText().toString());
				mIntent.putExtra("pic", intentData.getPic());
				// 设置返回数据
				SettingCamActivity.this.setResult(RESULT_OK, mIntent);

				break;
			case FAIL:
				// A failure also clears the signed-in user's ic field before showing the toast.
				MyApplication.APP_USER.setIc("");
				Toast.makeText(SettingCamActivity.this, "修改信息失败！",Toast.LENGTH_LONG)
						.show();
				break;
			
			case DELDEVICEINFO:
				// DiscoverFragment is told through AppMessageCenter before MainActivity is opened
				// with currentItem 1001 and this screen finishes.
				AppMessageCenter.getInstance().sendMessage(DiscoverFragment.DELETEDEVICE, null);
				Toast.makeText(SettingCamActivity.this, "删除设备成功！", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(SettingCamActivity.this,
						MainActivity.class);
				intent.putExtra("currentItem", 1001);
				startActivity(intent);
				finish();
				break;
			
			case DELNODEVICE:

				Toast.makeText(SettingCamActivity.this, "删除设备失败！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * The same rule as the upload applies: only "z" equal to 1 is a successful delete. A reply
	 * that cannot be read, or any other value, gives DELNODEVICE.
	 */
	HttpRequestResultCallback getDDeviceInfoCallBack = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.d("deleteDevice", "deleteDevice============" + resultStr);
			JSONTokener jsonParser = new JSONTokener(resultStr);
			Message msg = new Message();
			try {

				// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
				JSONObject mObject = (JSONObject) jsonParser.nextValue();
				int requestResult = mObject.getInt("z");
				if (requestResult == 1) {
					msg.what = DELDEVICEINFO;
					handler.sendMessage(msg);
				}else{
					msg.what = DELNODEVICE;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.what = DELNODEVICE;
				handler.sendMessage(msg);
			}

		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			// Network failures report DELNODEVICE the same way a refused delete does.
			Message msg = new Message();
			msg.what = DELNODEVICE;
			handler.sendMessage(msg);
		}
	};

	/**
	 * The did is joined with "", so a null did becomes "null" and, like an empty one, sends
	 * nothing. Otherwise id and seq are form-encoded by ParamsUtils.toPostStr and posted to
	 * Config.host_delDevice.
	 */
	private void removeItemAction() {
		String seq = intentData.getDid()+"";
		String UID = MyApplication.APP_USER.getId();
		if (TextUtils.isEmpty(seq) || "null".equals(seq))
			return;
		else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", UID);
			params.put("seq", seq);
			mHttpClient.asyncUploadStr(Config.host_delDevice,
					ParamsUtils.toPostStr(params), getDDeviceInfoCallBack);
		}
	}
}
