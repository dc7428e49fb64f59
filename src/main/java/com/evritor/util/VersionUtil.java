/*
 * Checks a server for a newer build of the running app, then lets the user download it and hands
 * the file to the installer. start checks connectivity, and getVersion fetches JSON on a worker
 * thread and compares its VerCode with the installed versionCode. A newer build posts message 1 to
 * hand, which runs every UI step on the Looper of the thread that built this object: the confirm
 * dialog, download progress and the install decision. downFile streams to external storage on
 * another thread and shares fileSize, downLoadFileSize and update with hand through fields. Levels
 * "1" marks a mandatory update, so declining or failing it finishes the activity; other outcomes
 * reach the caller's handler as the codes below.
 */
package com.evritor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanmezo.main.WebServiceConfigUtil;

import com.evritor.bean.Versions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import sct.ht.common.tool.WebService;

/**
 * 版本检查与更新，客户端调用
 */
public class VersionUtil {

	/**
	 * Codes sent as Message.what to the caller's handler: GETVERSION_FALSE for no network, a bad
	 * or unparsable reply, or no newer build; UPDATEVERSION_FALSE for a declined optional update;
	 * UPDATEVERSION_UNDONE for an optional download that was abandoned or rejected.
	 */
	public static final int CHECKVERSION_FALSE = 286442;
	public static final int UPDATEVERSION_UNDONE = 489552;
	public static final int UPDATEVERSION_FALSE = 3124578;
	public static final int GETVERSION_FALSE = 184614;
	private static final String KEY = "YOUR_APP_KEY";
	/**
	 * Resolved once, when the class loads.
	 */
	private static final String URL = WebServiceConfigUtil.loadgetVersions();
	private int AppId;
	/**
	 * Written by the request thread and read on hand's thread only after message 1 is posted.
	 */
	private Versions ver;
	private String verstr;

	private Context context;
	private Activity activity;
	private Handler handler;
	private String filePath;
	private String fileName;

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	private Dialog dialog;
	/**
	 * fileSize comes from Content-Length and is -1 when the server omits it; downLoadFileSize
	 * counts the bytes written so far.
	 */
	private int fileSize = 0;
	private int downLoadFileSize = 0;
	private TextView tv_downtitle;
	private ProgressBar pb;
	private TextView tvPart;
	private int iconId;

	public VersionUtil(int AppId, Context context, Activity activity,
			Handler handler) {
		this.AppId = AppId;
		this.context = context;
		this.activity = activity;
		this.handler = handler;
	}

	public void setFileName(String name) {
		this.fileName = name;
	}

	/**
	 * 开始检测版本
	 */
	public void start() {

		// goodNet only reports an available active network, so the request can still fail and
		// report GETVERSION_FALSE.
		if (goodNet())
			getVersion();
		else if (handler != null)
			handler.sendEmptyMessage(GETVERSION_FALSE);
	}

	// 获取版本
	public void getVersion() {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appid", AppId + ""));
				params.add(new BasicNameValuePair("key", KEY));

				String json = WebService.GetResponse(URL, params);

				if (json != null) {
					// A body that is the literal text "null" is handled like no reply.
					if (!json.equals("null")) {
						JSONObject obj;
						try {
							obj = new JSONObject(json);

							ver = new Versions();
							ver.setAddTime(obj.getString("AddTime"));
							verstr = obj.getString("Contents");
							ver.setLevels(obj.getString("Levels"));
							ver.setVerCode(obj.getString("VerCode"));
							ver.setVerName(obj.getString("VerName"));
							ver.setPath(obj.getString("Path"));
							// A non-numeric VerCode throws here and is reported as
							// GETVERSION_FALSE. Example: installed 12 with server "13" posts
							// message 1, while server "12" reports GETVERSION_FALSE.
							if (getVerCode() < Integer.valueOf(ver.getVerCode()))
								hand.sendEmptyMessage(1);
							else if (handler != null)
								handler.sendEmptyMessage(GETVERSION_FALSE);
						} catch (Exception e) {

							if (handler != null)
								handler.sendEmptyMessage(GETVERSION_FALSE);
						}
					} else if (handler != null)
						handler.sendEmptyMessage(GETVERSION_FALSE);
				} else if (handler != null)
					handler.sendEmptyMessage(GETVERSION_FALSE);

			}
		}.start();
	}

	/**
	 * Message 2 sizes the bar once the length is known, 3 refreshes the counters after each chunk,
	 * and 4 closes the progress dialog and decides whether to install.
	 */
	public Handler hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				doNewVersionUpdate();
				break;
			case 2:
				pb.setMax(fileSize);
				buildNumPart();
				break;
			case 3:
				buildNumPart();
				break;
			case 4:
				dialog.dismiss();
				File apkFile = new File(
						Environment.getExternalStorageDirectory(), fileName
								+ ".apk");
				// Installs only if the user did not abandon the download and the archive declares
				// this app's package with the same signers; otherwise a mandatory update ends the
				// activity.
				if (update && isSignedLikeThisApp(apkFile)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.fromFile(apkFile),
							"application/vnd.android.package-archive");
					activity.startActivity(intent);
					activity.finish();
				} else {
					if (ver.getLevels().equals("1"))
						activity.finish();
					else if (handler != null)
						handler.sendEmptyMessage(UPDATEVERSION_UNDONE);
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Set by the update button so the dismiss listener can tell accepting apart from any other way
	 * of closing the dialog.
	 */
	private boolean isupdate = false;

	// 确认是否更新
	private void doNewVersionUpdate() {
		TextView tv = new TextView(context);
		tv.setTextColor(activity.getResources().getColor(
				android.R.color.white));
		tv.setPadding(dip2px(context, 10), dip2px(context, 10),
				dip2px(context, 10), dip2px(context, 10));

		if (ver.getLevels().equals("1"))
			verstr = "当前版本已经停止使用，请更新！\n更新内容:\n" + verstr;

		// Turns the literal two-character sequences backslash-n in the server text into real line
		// breaks.
		tv.setText(verstr.replace("\\n", "\n"));
		Dialog dialog = new AlertDialog.Builder(context).setIcon(iconId)
				.setTitle("发现新版本，是否更新？").setView(tv)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isupdate = true;
						Update();
					}
				}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (ver.getLevels().equals("1"))
							activity.finish();

					}
				}).create();
		dialog.show();

		// Runs on every close, including the back key: an unaccepted mandatory update finishes the
		// activity, and an unaccepted optional one reports UPDATEVERSION_FALSE.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				if (ver.getLevels().equals("1")) {
					if (!isupdate)
						activity.finish();

				} else {
					if (!isupdate && handler != null)
						handler.sendEmptyMessage(UPDATEVERSION_FALSE);

				}

			}
		});
	}

	/**
	 * Cleared by the abandon button; the download loop checks it between chunks and message 4
	 * checks it before installing.
	 */
	private boolean update = true;

	// 正式更新
	protected void Update() {
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(dip2px(context, 5), dip2px(context, 5),
				dip2px(context, 5), dip2px(context, 5));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		pb = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);

		LinearLayout layout1 = new LinearLayout(context);

		tvPart = new TextView(context);
		tvPart.setTextColor(ConvertColorToInt("#ffffff"));
		tvPart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_downtitle = new TextView(context);
		tv_downtitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		tv_downtitle.setTextColor(ConvertColorToInt("#ffffff"));
		layout1.addView(tv_downtitle);

		layout1.addView(tvPart);
		layout.addView(layout1);

		layout.addView(pb);

		// The download starts before dialog is assigned. hand runs on this same thread, so message
		// 4 cannot be handled until Update returns and dialog is set.
		downFile();

		dialog = new AlertDialog.Builder(context).setTitle("下载更新")
				.setView(layout).setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {

						// Consumes every key, so back cannot close the progress dialog; only the
						// abandon button can.
						return true;
					}
				}).setNegativeButton("放弃下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The dialog closes at once, but the thread stops only at its next chunk
						// and then still sends message 4.
						update = false;

					}
				}).create();
		dialog.show();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}

		});

	}

	/**
	 * Fetches ver's Path and writes it to fileName + ".apk" in external storage, so setFileName
	 * must be called first. The thread always ends with message 4, even after an exception.
	 */
	protected void downFile() {
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(ver.getPath());

				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// The cast keeps -1 for an unknown length, and buildNumPart then shows 0%.
					fileSize = (int) length;
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						File file = new File(
								Environment.getExternalStorageDirectory(),
								fileName + ".apk");

						if (!file.exists()) {

							file.createNewFile();

						}

						// Opening the stream truncates any earlier file of the same name.
						fileOutputStream = new FileOutputStream(file);

						// One progress message is posted per read of up to 1024 bytes.
						byte[] b = new byte[1024];

						int charb = -1;

						downLoadFileSize = 0;

						hand.sendEmptyMessage(2);
						while ((charb = is.read(b)) != -1) {
							if (!update)
								break;

							fileOutputStream.write(b, 0, charb);
							downLoadFileSize = downLoadFileSize + charb;

							hand.sendEmptyMessage(3);
						}
					}
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Sent whether the download finished, was abandoned or failed, leaving the install
				// decision to hand.
				hand.sendEmptyMessage(4);
			}
		}.start();

	}

	/**
	 * Parses "#RRGGBB" or "#AARRGGBB" two hex digits at a time. Example: "#ffffff" gives
	 * rgb(255,255,255). Any other length returns 0, and non-hex digits throw
	 * NumberFormatException.
	 */
	public static int ConvertColorToInt(String color) {
		String StrColor = color.replace("#", "");

		int intColor = 0;

		switch (StrColor.length()) {
		case 6:
			intColor = Color.rgb(
					Integer.valueOf(StrColor.substring(0, 2), 16).intValue(),
					Integer.valueOf(StrColor.substring(2, 4), 16).intValue(),
					Integer.valueOf(StrColor.substring(4, 6), 16).intValue());
			break;
		case 8:
			intColor = Color.argb(
					Integer.valueOf(StrColor.substring(0, 2), 16).intValue(),
					Integer.valueOf(StrColor.substring(2, 4), 16).intValue(),
					Integer.valueOf(StrColor.substring(4, 6), 16).intValue(),
					Integer.valueOf(StrColor.substring(6, 8), 16).intValue());
			break;
		}
		return intColor;
	}

	protected void buildNumPart() {

		// Divides by 1000, not 1024. Example: 2,500,000 of 5,000,000 bytes shows "2500KB/5000KB".
		tvPart.setText(downLoadFileSize / 1000 + "KB/" + fileSize / 1000 + "KB");
		// 服务器没有给出长度（-1）或长度为0时不算百分比；大文件按long计算，不溢出
		int p = fileSize > 0 ? (int) (100L * downLoadFileSize / fileSize) : 0;
		// Caps the value at 100 in case more bytes arrive than the stated length. Example:
		// 2,500,000 of 5,000,000 gives 50%.
		if (p > 100)
			p = 100;
		tv_downtitle.setText("已完成：" + p + "%");

		// The bar's max was set to fileSize by message 2, so progress is in raw bytes.
		pb.setProgress(downLoadFileSize);

	}

	/**
	 * Returns true only when the archive parses, names this app's package and has exactly the
	 * installed signer set; any exception yields false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = activity.getPackageManager();
			String own = activity.getApplicationContext().getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !own.equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(own,
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
				return false;
			// Comparing as sets ignores signer order and collapses duplicates.
			Set<Signature> expected = new HashSet<Signature>(
					Arrays.asList(installed.signatures));
			Set<Signature> actual = new HashSet<Signature>(
					Arrays.asList(archive.signatures));
			return expected.equals(actual);
		} catch (Exception e) {
			return false;
		}
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. Example: 5dp at density 1.5 gives 7.5 + 0.5 = 8.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	protected int getVerCode() {
		// Stays -1 if the lookup fails, and then any server code of 0 or more counts as newer.
		int verCode = -1;
		try {
			verCode = activity
					.getPackageManager()
					.getPackageInfo(
							activity.getApplicationContext().getPackageName(),
							0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	public boolean goodNet() {
		boolean bAvail = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
			if (networkinfo == null || networkinfo.isAvailable() == false) {
				bAvail = false;
			} else
				bAvail = true;
		} catch (Exception ex) {
			// Any failure while querying connectivity counts as no network.
			bAvail = false;
		}
		return bAvail;
	}

}
