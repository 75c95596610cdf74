/*
 * Displays a web page in the app: reads title and url from the "webInfo" bundle extra, puts the
 * title in the top bar, hides the right icon, and gives a back icon that finishes the screen. The
 * url loads in a WebView with JavaScript on, and followed links stay in that WebView.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.shortCut.BaseActivity;

/**
 * @desc 网页详情
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class CollectDetailActivity extends BaseActivity {

	private WebView webview;
	private String title;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_detail_layout);
		MyApplication.getInstance().addActivity(CollectDetailActivity.this);

		getIntentValue();
		initView();
	}

	private void getIntentValue() {
		// The "webInfo" bundle must be present, or reading title throws.
		Bundle bundle = getIntent().getBundleExtra("webInfo");
		title = bundle.getString("title");
		url = bundle.getString("url");
	}

	private void initView() {
		TextView tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		ImageView main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		if (main_right_icon != null) {
			main_right_icon.setVisibility(View.GONE);
		}
		tx_TopBarTitle.setText(title);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));

		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each clicked link here and returning true keeps navigation inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		// A null or empty url leaves a blank page with JavaScript off.
		if (!TextUtils.isEmpty(url)) {
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(url);
		}
	}

}
