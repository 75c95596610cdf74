/*
 * Builds the app's dialogs: a loading dialog with optional text, a new-version prompt, and a form
 * that sets the server addresses. The version prompt puts dots between the characters of the
 * version and starts UpdateAppService on confirm. It saves the never-show-again checkbox to
 * AppPreference each time it is dismissed. The server form writes Config's static fields and then
 * calls Config.reload().
 */
package com.brivelor.ibb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.R;
import com.brivelor.ibb.service.UpdateAppService;
import com.brivelor.ibb.tools.AppPreference;

import java.util.ArrayList;
import java.util.List;

public class DialogFactory {

	/**
	 * 为某事件创建相同风格的不确定性进度条
	 */
	public static Dialog createDialogForLoadingSameStyle(Context context) {
		// Uses the bg_dialog theme and layout; the back key can close it but a touch outside
		// cannot.
		Dialog dialog = new Dialog(context, R.style.bg_dialog);
		dialog.setContentView(R.layout.bg_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		return dialog;
	}
	
	public static Dialog createDialogForLoadingSameStyle(Context context,
			String content) {
		Dialog dialog = createDialogForLoadingSameStyle(context);
		// The text view is looked up through the decor view after setContentView, so the bg_dialog
		// layout must contain R.id.content or setText fails.
		TextView textView = (TextView) dialog.getWindow().getDecorView()
				.findViewById(R.id.content);
		textView.setText(content);
		return dialog;
	}

	/**
	 * 发现新app版本dialog-弹出
	 */
	public static Dialog createDialogForUpdateNewVersion(final Context context,
			String newVersion, String desMsg) {
		final Dialog dialog = new Dialog(context,
				R.style.bg_dialog_update_newversion);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_new_version);

		TextView findNewVersion = (TextView) dialog
				.findViewById(R.id.findNewVersion);
		findNewVersion.setTextColor(Color.RED);

		// 在版本号的各位字符之间插入'.'
		char[] chars = newVersion.toCharArray();
		List<Character> letters = new ArrayList<Character>();
		for (int i = 0; i < chars.length; i++) {
			letters.add(chars[i]);
			if (i < chars.length - 1) {
				letters.add('.');
			}
		}
		StringBuilder sb = new StringBuilder();
		for (char c : letters) {
			sb.append(c);
		}
		// append keeps the label text already in the layout and adds the dotted version after it.
		findNewVersion.append(sb);

		TextView newVersionFeature = (TextView) dialog
				.findViewById(R.id.newVersionFeature);
		newVersionFeature.append("\n" + desMsg);

		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons dismiss first, so the dismiss listener below stores the checkbox
				// state whichever is pressed; only updateSubmit also starts UpdateAppService.
				switch (v.getId()) {
				case R.id.updateCancel:
					dialog.dismiss();
					break;
				case R.id.updateSubmit:
					dialog.dismiss();
					Intent updateAppService = new Intent(context,
							UpdateAppService.class);
					context.startService(updateAppService);
					break;
				default:
					break;
				}
			}
		};
		dialog.findViewById(R.id.updateCancel).setOnClickListener(clickListener);
		dialog.findViewById(R.id.updateSubmit).setOnClickListener(
				clickListener);

		// Runs on every dismissal, including the back key, and saves the checkbox under the key
		// neverShowAgain, so closing without ticking it stores false.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				CheckBox checkBox = (CheckBox) dialog
						.findViewById(R.id.neverShowAgain);
				AppPreference pref = AppPreference.getAppPreference(context);
				pref.commitBoolean("neverShowAgain", checkBox.isChecked());
			}
		});

		return dialog;
	}

	public static Dialog createDialogForConfigServerIpPort(Context context){
		final Dialog dialog = new Dialog(context);
		LinearLayout linearLayout = new LinearLayout(context);
		// This one LayoutParams, full width and content height, is shared by all four children.
		final LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		final EditText socketip = new EditText(context);
		socketip.setLayoutParams(layoutParams);
		socketip.setHint("socket ip");
		final EditText socketport = new EditText(context);
		socketport.setLayoutParams(layoutParams);
		socketport.setHint("socket port");
		final EditText httpAddress = new EditText(context);
		httpAddress.setLayoutParams(layoutParams);
		httpAddress.setHint("http address");

		Button submit = new Button(context);
		submit.setLayoutParams(layoutParams);
		submit.setText("确定");
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The port is parsed first: a non-numeric or empty port leaves Config unchanged, and
				// the dialog stays open with a hint.
				int port;
				try {
					port = Integer.parseInt(socketport.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(view.getContext(), "端口必须是数字", Toast.LENGTH_SHORT).show();
					return;
				}
				Config.socket_host = socketip.getText().toString();
				Config.PORT = port;
				Config.host = "http://" + Config.socket_host + ":8080/" + httpAddress.getText().toString() + "/";
				// All Config fields are set before reload() runs, and the toast then shows the
				// values just stored.
				dialog.dismiss();
				Config.reload();
				Toast.makeText(view.getContext(), "http地址:" + Config.host + "\ntcp地址:" + Config.socket_host + ":" + Config.PORT, Toast.LENGTH_LONG).show();
			}
		});
		linearLayout.addView(socketip);
		linearLayout.addView(socketport);
		linearLayout.addView(httpAddress);
		linearLayout.addView(submit);
		dialog.setTitle("配置服务器地址,端口");
		// Not cancelable, so the back key does not close it; only a submit with a numeric port
		// dismisses it.
		dialog.setCancelable(false);
		dialog.setContentView(linearLayout);
		return dialog;
	}

}
