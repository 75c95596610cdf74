/*
 * Lets the user add a device either by photographing its QR code or by typing the serial number.
 * The scan button asks the camera app for a photo. onActivityResult decodes the returned bitmap
 * with ZXing and, on success, opens InputDidSearchDeviceActivity with the text under "seq". The
 * input button opens the same screen without that extra, and the back icon finishes this one.
 */
package com.brivelor.ibb.activity.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.InputDidSearchDeviceActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描设备二维码（拍照后识别），或手动输入序列号
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that matches the camera result to this screen's own request.
	 */
	private static final int SCAN = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		MyApplication.getInstance().addActivity(this);
		ImageView main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		findViewById(R.id.main_right_icon).setVisibility(View.GONE);
		findViewById(R.id.main_right_text).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tx_TopBarTitle)).setText(getString(R.string.capture_title));
		findViewById(R.id.capture_scan).setOnClickListener(this);
		findViewById(R.id.capture_input).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_scan:
			// With no EXTRA_OUTPUT given, the camera app returns only a small thumbnail in the
			// "data" extra, which is what decode reads.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), SCAN);
			break;
		case R.id.capture_input:
			startActivity(new Intent(this, InputDidSearchDeviceActivity.class));
			break;
		// Of the three listeners set in onCreate, only the back icon reaches this case.
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled captures and results for other request codes are ignored.
		if (requestCode != SCAN || resultCode != RESULT_OK || data == null)
			return;
		// Assumes the result carries extras; a null Bundle from getExtras would throw here.
		String text = decode((Bitmap) data.getExtras().get("data"));
		if (text == null) {
			Toast.makeText(this, getString(R.string.capture_no_code), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, InputDidSearchDeviceActivity.class);
		intent.putExtra("seq", text);
		startActivity(intent);
	}

	// 识别照片中的二维码，没有则返回 null
	private String decode(Bitmap bmp) {
		// Copies the ARGB pixels row by row (stride w) into one array, the form RGBLuminanceSource
		// takes; a 160x120 thumbnail gives 19200 ints.
		try {
			int w = bmp.getWidth(), h = bmp.getHeight();
			int[] pixels = new int[w * h];
			bmp.getPixels(pixels, 0, w, 0, 0, w, h);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
