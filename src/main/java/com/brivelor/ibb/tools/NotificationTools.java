/*
 * Posts one auto-cancelling notification that opens the given intent and plays a raw-resource
 * sound. On API 26 and above the sound is set on a channel tied to that resource, and the channel
 * is created on each call. Below 26 the sound is set on the builder.
 */
package com.brivelor.ibb.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.brivelor.ibb.R;

public class NotificationTools {

	/** 发送一条通知，点击打开 target，声音为 raw 资源 */
	public static void sendNotification(Context context, Intent target, String title, String text, int soundRes) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The URI is built from the numeric resource id, which the system resolves to the raw
		// file.
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRes);
		// Request code 0 with FLAG_UPDATE_CURRENT means these notifications share one
		// PendingIntent, so the latest target's extras replace earlier ones.
		PendingIntent pi = PendingIntent.getActivity(context, 0, target,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// 渠道的声音创建后不可改，每种铃声一个渠道
			String id = "ibb_" + soundRes;
			NotificationChannel channel = new NotificationChannel(id,
					context.getString(R.string.notify_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(sound, new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			// Creating a channel that already exists does not change its sound, so the sound stays
			// as first set.
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, id);
		} else {
			builder = new Notification.Builder(context).setSound(sound);
		}
		builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title)
				.setContentText(text).setContentIntent(pi).setAutoCancel(true);
		// The millisecond time cut to int is the id, so each call normally posts a new
		// notification instead of replacing the last.
		nm.notify((int) System.currentTimeMillis(), builder.build());
	}
}
