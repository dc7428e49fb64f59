/*
 * Background service that polls the push web service on a daemon Timer and parses the new messages
 * into the shared AfficheList.list. It raises a notification when that list has grown and
 * AfficheList is not on screen. maxMessageId and pushInterval are saved as strings in
 * "SGAPP_SERVICE" preferences and reloaded in onStart. The ID number sent with each request is
 * read from the "SGAPP" preferences that Login writes. The static oldsize remembers the list size
 * already reported, so each growth is reported once.
 */
package cn.lanmezo.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import sct.ht.common.tool.WebService;

public class PushService extends Service {
	/** 未读数量 **/
	public static int unReadCount = 0;
	private SharedPreferences preference;
	Timer timer;
	private GetMessage getMessageBinder = new GetMessage();
	private boolean isQuit = false;

	/**
	 * 消息间隔时间，单位/毫秒
	 */
	private int pushInterval = 3000;
	/**
	 * Sent as "maxId"; a poll only raises it, and it is reset to 0 only on an "IdIsNull" reply.
	 */
	private int maxMessageId = 0;

	/**
	 * The actual timer period; polling frequency does not follow pushInterval.
	 */
	private int taskInterval = 3000;

	public static NotificationManager mNotificationManager;

	/**
	 * Never changes, so each UpdateNotify replaces the same notification instead of adding one.
	 */
	static public int flag = 4;

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			GetPushMessage();

			// Notifies only when the list has grown since the last check; for example oldsize 3
			// and size 5 set oldsize to 5. oldsize is updated even while AfficheList is showing,
			// so those messages never notify later.
			if (AfficheList.list.size() > PushService.oldsize) {
				PushService.oldsize = AfficheList.list.size();
				//判断是不是显示界面
				if (!AfficheList.isshow)
					UpdateNotify();
			}
		}
	};

	public static int oldsize = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return getMessageBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A daemon timer; the task first runs after taskInterval ms and then every taskInterval
		// ms.
		timer = new Timer(true);

		if (preference == null)
			preference = this.getSharedPreferences("SGAPP_SERVICE",
					MODE_PRIVATE);
		timer.schedule(task, this.taskInterval, this.taskInterval);
		mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {

		try {
			if (preference == null)
				preference = this.getSharedPreferences("SGAPP_SERVICE",
						MODE_PRIVATE);

			// If the stored maxMessageId fails to parse, the catch skips loading pushInterval too,
			// and both keep their current values.
			this.maxMessageId = Integer.parseInt(preference.getString(
					"maxMessageId", "0"));
			this.pushInterval = Integer.parseInt(preference.getString(
					"pushInterval", "300000"));
		} catch (Exception e) {
		}

		super.onStart(intent, startId);
	}

	public class GetMessage extends Binder implements IPushService {
		@Override
		public void start() {

		}
	}

	/**
	 * 获取消息
	 */
	private void GetPushMessage() {
		// Runs on the timer thread and blocks it for the duration of the network call.
		if (preference == null)
			preference = this.getSharedPreferences("SGAPP_SERVICE",
					MODE_PRIVATE);
		//获得 身份证号
		String numid = this.getNumId();
		// 准备数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("numid", numid));
		params.add(new BasicNameValuePair("maxId", this.maxMessageId + ""));
		params.add(new BasicNameValuePair("interval", this.pushInterval + ""));

		String json = WebService.GetResponse(WebServiceConfigUtil.loadPush(),
				params);

		if (json == null || json.equals("")) {
			// 请求数据失败
			return;
		}

		if (json.equals("IdIsNull")) {
			// Resetting to 0 makes the next poll ask for messages from the start.
			this.maxMessageId = 0;
			this.saveMaxId(0);
			return;
		}

		// 获得间隔时间
		int firstIndex = json.indexOf(",");
		try {
			this.pushInterval = Integer.parseInt(json.substring(0,
					firstIndex)) * 1000;
		} catch (Exception ex) {
			// 回复不是“间隔,...”的格式，本次不处理，下次照常获取
			System.out.println(ex.getMessage());
			return;
		}
		int secondIndex;

		// The server's empty-result marker ends this poll with no changes.
		if (json.indexOf("{ total: 0, rows: [] }") >= 0) {
			return;
		}

		try {

			// 获得记录数
			secondIndex = json.substring(firstIndex + 1).indexOf(",");
			int rowCount = Integer.parseInt(json.substring(firstIndex + 1)
					.substring(0, secondIndex));
			String data = json.substring(firstIndex + 1).substring(secondIndex + 1);
		
			System.out.println(data);
			// 解析数据
			JSONObject jo = new JSONObject(data);
			JSONArray jsonArray = jo.getJSONArray("PushMessage");

			// Loops over rowCount, not the array length; past the array end opt returns null, and
			// the catch ends the loop with earlier messages kept.
			for (int i = 0; i < rowCount; i++) {
				PSCCompanyPushMessage msg = new PSCCompanyPushMessage();

				JSONObject j = (JSONObject) jsonArray.opt(i);
				// JSON keys I, T, C, N and A feed id, title, content, numId and addTime.
				msg.setId(Integer.parseInt(j.getString("I")));
				msg.setTitle(j.getString("T"));
				msg.setContent(j.getString("C"));
				msg.setNumId(j.getString("N"));
				msg.setAddTime(j.getString("A"));

				// 添加消息
				AfficheList.list.add(msg);

				// Saving on every rise lets a restarted service resume from the highest id it has
				// seen, because onStart reloads it.
				if (msg.getId() > this.maxMessageId) {
					this.maxMessageId = msg.getId();

					this.saveMaxId(this.maxMessageId);

					SharedPreferences.Editor e = this.preference.edit();
					e.putString("pushInterval", this.pushInterval + "");
					e.commit();
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			return;
		}
	}

	private void saveMaxId(int maxId) {
		if (preference == null)
			preference = this.getSharedPreferences("SGAPP_SERVICE",
					MODE_PRIVATE);

		// 写入配置文件
		SharedPreferences.Editor e = preference.edit();
		// Stored as a string to match the Integer.parseInt in onStart.
		e.putString("maxMessageId", maxId + "");
		e.commit();
	}

	/**
	 * 获得身份证号
	 */
	private String getNumId() {
		SharedPreferences mainPreference = this.getSharedPreferences(
				"SGAPP", MODE_PRIVATE);
		// Reads the key Login saves after a successful login; returns "" if absent.
		return mainPreference.getString("number", "");
	}

	/**
	 * The count and text cover every message in AfficheList.list, not only the new ones; tapping
	 * opens AfficheList.
	 */
	private void UpdateNotify() {
		int icon = R.drawable.smallicon;
		CharSequence tickerText = "新消息到达提醒";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		String titles = "";
		CharSequence contentTitle = "您有" + AfficheList.list.size() + "条新消息未读";

		for (PSCCompanyPushMessage pscCompanyPushMessage : AfficheList.list) {
			titles = titles + pscCompanyPushMessage.getTitle();
		}

		CharSequence contentText = titles.subSequence(0, titles.length());

		PendingIntent contentIntent = null;
		try {
			Intent notificationIntent = new Intent(PushService.this,
					AfficheList.class);
			contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);

		// 震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		long[] vibrate = { 0, 50, 100, 150 };
		notification.vibrate = vibrate;

		// 默认声音
		notification.defaults |= Notification.DEFAULT_SOUND;

		// 提示声音
		notification.sound = Uri.parse("file:/ sdcard /notification/ringer.mp3");
		notification.sound = Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");

		mNotificationManager.notify(flag, notification);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops further polls; a run already in progress finishes.
		timer.cancel();
		this.isQuit = true;
	}

	/**
	 * 写文件
	 */
	public void writeFileSdcard(String fileName, String message) {
		try {
			FileOutputStream fout = new FileOutputStream("/mnt/sdcard/"
					+ fileName, true);
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
