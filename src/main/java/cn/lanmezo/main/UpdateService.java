/*
 * Checks a server for the latest app version and downloads the package in the background, showing
 * progress in one status-bar notification. onStartCommand fetches and parses the version JSON on a
 * worker thread, fills the shared fields ver, updateFile and updateNotification, and then starts
 * updateRunnable on a second thread. That runnable calls downloadUpdateFile, which writes the
 * stream to updateFile and refreshes the notification about every ten percent. The outcome is
 * posted as a Message to updateHandler, which changes the notification text, adds an install
 * PendingIntent on success, and stops the service either way. The fields must be set in that order
 * because the later stages read them directly.
 */
package cn.lanmezo.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.evritor.bean.Versions;

import org.json.JSONException;
import org.json.JSONObject;

import sct.ht.common.tool.WebService;

public class UpdateService extends Service {
	public static NotificationManager updateNotificationManager = null; // 更新通知栏
	// 下载成功与下载失败
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private Versions ver;
	private String verstr;
	private int titleId = 0;
	private String placeholder = "aaaa";
	private File updateDir = null;
	private File updateFile = null;
	// 创建通知
	private Notification updateNotification = null;
	// 创建上下文
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Returns true only when there is an active network that reports itself available; no active
	 * network, or any exception from the lookup, gives false.
	 */
	public boolean goodNet() {
		boolean bool = false;
		try {
			ConnectivityManager connectivitymanager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
			if (networkinfo != null) {
				bool = networkinfo.isAvailable();
			}
		} catch (Exception Ex) {
		}
		return bool;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 版本查询是网络请求，放到线程里做，不占住主线程
		new Thread() {
			public void run() {
				String url = WebServiceConfigUtil.loadgetVersions();
				String str = WebService.GetResponse(url, null);
				// The service answers with null or the literal text "null" when there is no
				// version record; in that case the thread ends without posting a notification.
				if (goodNet() && str != null && !str.equals("null")) {
					try {
						JSONObject obj = new JSONObject(str);
						ver = new Versions();
						ver.setAddTime(obj.getString("AddTime"));
						// Contents is kept in verstr, not in the Versions bean.
						verstr = obj.getString("Contents");
						ver.setLevels(obj.getString("Levels"));
						ver.setVerCode(obj.getString("VerCode"));
						ver.setVerName(obj.getString("VerName"));
						ver.setPath(obj.getString("Path"));
				
						String storageState = Environment.getExternalStorageState();
						if (storageState.equals(Environment.MEDIA_MOUNTED)) { // 检查sd卡是否可用
							updateDir = new File(Environment.getExternalStorageDirectory(), "app/download"); // 获取下载目录
							updateFile = new File(updateDir.getPath(), "SGApp.apk");// 获取文件名
						}
						// 创建通知
						updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						updateNotification = new Notification();
						// 设置通知的事件消息
						updateNotification.icon = R.drawable.icon; // 消息图标
						updateNotification.tickerText = "开始下载"; // 消息标题
						updateNotification.setLatestEventInfo(UpdateService.this, "示例应用", "0%", updatePendingIntent); // 第一次下载时都为0
						// Every notify in this class uses the same id, so each call replaces this
						// one notification rather than adding another.
						updateNotificationManager.notify(4456, updateNotification); // 发出通知
						// 开启一个新的线程下载
						new Thread(new updateRunnable()).start();
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed or incomplete JSON reply stops the service before any
						// download starts.
						stopSelf();
					}
				}
			}
		}.start();
		// Each start command launches another check thread, and this method returns at once
		// without waiting for it.
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressWarnings("deprecation")
	public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {

		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {

			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// The progress percentage below divides by this content length.
			updateTotalSize = httpConnection.getContentLength();
			// 文件不存在时视为下载失败
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// Passing false truncates any existing file, so each run rewrites the package from the
			// start.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比增加10才通知一次
				if ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {
					downloadCount += 10;
					updateNotification.setLatestEventInfo(UpdateService.this, "正在下载", (int) (totalSize * 100 / updateTotalSize) + "%", updatePendingIntent);
					// 将下载进度反馈到通知栏
					updateNotificationManager.notify(4456, updateNotification);
				}
			}
		} finally {
			if (httpConnection != null) {

				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// Returns the number of bytes written; an empty body yields 0, which the caller treats as
		// a failure.
		return totalSize;
	}

	class updateRunnable implements Runnable {
		/**
		 * One Message is taken when the runnable is built and sent exactly once, with what set to
		 * the outcome just before sending.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				// The full URL is the configured server path with the version's relative Path
				// appended.
				long downloadSize = downloadUpdateFile(WebServiceConfigUtil.loadServerPath() + ver.getPath(), updateFile);
				if (downloadSize > 0) {
					// 下载成功
					updateHandler.sendMessage(message);
				} else {
					// 什么也没下载到，按下载失败处理
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println(ex.getMessage());
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Built with the default constructor while the service is created, so results from the
	 * download thread are handled on the service's main thread, where the notification updates and
	 * stopSelf calls run.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 点击安装PendingIntent
				Intent installIntent = new Intent(UpdateService.this, InstallActivity.class);
				installIntent.putExtra("filepath", updateFile.getPath());
				// FLAG_UPDATE_CURRENT reuses the PendingIntent and refreshes its extras, so
				// tapping the notification opens InstallActivity with the saved file path.
				updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				updateNotification.setLatestEventInfo(UpdateService.this, "示例应用", "下载完成,点击安装。", updatePendingIntent);
				updateNotificationManager.notify(4456, updateNotification);
				System.out.println(updateFile);
				// 停止服务
				UpdateService.this.stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				updateNotification.setLatestEventInfo(UpdateService.this, "示例应用", "下载失败。", updatePendingIntent);
				updateNotificationManager.notify(4456, updateNotification);
				// 停止服务
				UpdateService.this.stopSelf();
				break;
			default:
				// 停止服务
				UpdateService.this.stopSelf();
				break;
			}
		}
	};
}
