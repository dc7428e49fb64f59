/*
 * Turns a broadcast carrying a serializable list of PSCCompanyPushMessage under "receiverMsg" into
 * a status-bar notification. The title shows the message count and the text joins all titles.
 * Tapping the notification opens AfficheInfo with the first message's fields. The
 * NotificationManager is kept in a static field that MessageList reads. flag gives each
 * notification a fresh id.
 */
package cn.lanmezo.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.List;

public class PushReceiver extends BroadcastReceiver {
	public static NotificationManager mNotificationManager;

	/**
	 * Incremented before each notify, so the first notification gets id 5, the next 6, and so on.
	 */
	static public int flag = 4;

	@Override
	public void onReceive(Context context, Intent intent) {
		List<PSCCompanyPushMessage> list = (List<PSCCompanyPushMessage>) intent
				.getExtras().getSerializable("receiverMsg");

		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) context
				.getSystemService(ns);

		int icon = R.drawable.icon;
		CharSequence tickerText = "新消息到达提醒";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		String titles = "";
		CharSequence contentTitle = "您有" + list.size() + "条新消息未读";

		for (PSCCompanyPushMessage pscCompanyPushMessage : list) {
			// Titles are joined with no separator; for example "A" and "B" give "AB".
			titles = titles + pscCompanyPushMessage.getTitle();
		}

		CharSequence contentText = titles.subSequence(0, titles.length());

		PendingIntent contentIntent = null;
		try {
			Intent notificationIntent = new Intent(context,
					AfficheInfo.class);
			// An empty list makes get(0) throw; the catch leaves contentIntent null.
			PSCCompanyPushMessage m = list.get(0);
			Bundle b = new Bundle();
			b.putString("id", m.getId() + "");
			b.putString("title", m.getTitle());
			b.putString("time", m.getAddTime());
			b.putString("text", m.getContent());
			System.out.println(m.getTitle());

			notificationIntent.putExtras(b);
			contentIntent = PendingIntent
					.getActivity(context, flag + 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		// 震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The pattern alternates off and on durations in milliseconds: 0 delay, 50 on, 100 off,
		// 150 on.
		long[] vibrate = { 0, 50, 100, 150 };
		notification.vibrate = vibrate;

		// 默认声音
		notification.defaults |= Notification.DEFAULT_SOUND;

		// 提示声音
		notification.sound = Uri.parse("file:/ sdcard /notification/ringer.mp3");
		notification.sound = Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");

		flag++;
		mNotificationManager.notify(flag, notification);

	}
}
