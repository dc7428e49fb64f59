/*
 * Runs the app's start screen. On create it reads cached start settings, starts the Baidu map
 * manager and a one-shot location lookup, and starts PushService with the app id. When the network
 * is up, it also reports a first install, fetches the newest system announcement and checks the
 * server for a newer version. Worker threads never touch the UI themselves: they post codes to
 * handler (8 location, 3 install report, 7 announcement, 2008 timer done) or to versionHandler (1
 * or 2 new version, 3 open main screen). The flow ends by opening CellStyleIndex, showing an
 * update dialog that can launch DownloadCard, or finishing.
 */
package cn.lanmezo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.evritor.bean.Versions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sct.ht.common.bean.AppInfo;
import sct.ht.common.tool.Util;
import sct.ht.common.tool.WebService;

public class LoadingActivity  extends BaseActivity {
	SharedPreferences sp;
	private DisplayMetrics dm = new DisplayMetrics();
	private SharedPreferences preference;
	/**
	 * Set by CheckLogInstall when the "install" preference is still "0"; onRestart reads it to run
	 * getSoft once more and then clears it.
	 */
	private boolean isFirstInstall = false;
	private int version = 1;
	private String startbg = "";
	/**
	 * Filled by getSoft's worker thread before it posts 1 or 2, so doNewVersionUpdate on the main
	 * thread always finds it set.
	 */
	private Versions ver;
	/**
	 * Release notes from the server's "Contents" field; doNewVersionUpdate may add a prefix to it
	 * in place.
	 */
	private String verstr;
	private String path = null;
	private boolean Close = false;
	/***************************************************************************
	 * 通知栏消息
	 */
	public static NotificationManager mNotificationManager;

	/**
	 * Latitude then longitude of the first location fix, or null until one arrives; static so
	 * other screens can read it.
	 */
	public static Double[] localPoint = null;
	public static AppInfo appInfo;
	private Timer timer;
	/**
	 * isLoadCom, isTimingCom and isUpdateCom gate the update dialog; the timer task and the 2008
	 * and 1002 message cases read them.
	 */
	private boolean isLoadCom = false;
	private boolean isTimingCom = false;
	private boolean isUpdateCom = false;
	private boolean isShow = true;
	/**
	 * Cleared when the user opens network settings, so onRestart runs init again exactly once on
	 * return.
	 */
	private boolean isload = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		preference = getSharedPreferences("PSC", MODE_PRIVATE);
		// Must load before getVerBg, which uses appInfo.getMainBg() as a default, and before the
		// push service, which reads appInfo.getId().
		appInfo = AppConfigUtil.getAppInfo(this);
		 getVerBg();//获取背景图片
		// A failed map init is only logged; getLocation later catches the resulting errors, so
		// localPoint just stays null.
		try {
			mapManager = new BMapManager(this.getApplication());
			mapManager.init(mStrKey, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 //获取地理位置
		 new LoadLocation().start();
		//获取消息推送
		// * 推送服务
		  Intent serviceIntent = new Intent(LoadingActivity.this,
		  PushService.class);
		  Bundle bundle = new Bundle();
		 bundle.putString("softId", appInfo.getId());
		  serviceIntent.putExtras(bundle);
		  startService(serviceIntent);
		  
		  // Runs the network-dependent steps; if there is no network it shows the settings dialog
		  // instead.
		  init();
		// 每秒检查一次，加载完成且等待时间用完后进入下一步
		timer = new Timer(true);
		// The first tick comes after one second and later ticks every second; Timer(true) runs the
		// task on a daemon thread.
		timer.schedule(task, 1 * 1000, 1 * 1000);
	}
	/**
	 * Only posts message 8, so getLocation and the map calls run on the main thread through
	 * handler.
	 */
	private class LoadLocation extends Thread{
		@Override
		public void run() {
			 handler.sendEmptyMessage(8);
			super.run();
		}
	}
	/**
	 * 初始化
	 */
	private void init(){
		if(goodNet()){
			CheckLogInstall();
			// The default "0" is sent as withoutAfficheId when no announcement id has been stored.
			String lastAfficheId = preference.getString("last_affiche_id",
			"0");
			new GetNewAffiche(lastAfficheId).start();
		}else{
			showdialog();
		}
	}

	/**
	 * 打开系统网络设置界面
	 */
	private void showdialog() {
		new AlertDialog.Builder(LoadingActivity.this).setTitle("温馨提示").setMessage(
				"抱歉，网络连接不可用，是否进行设置？").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						// Marks the trip to settings so onRestart re-runs init when the user comes
						// back.
						isload=false;
						// Above GINGERBREAD_MR1 (API 10) the wireless settings action is used;
						// older systems open the settings component by its class name.
						if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) { // 3.0以上版本
							intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(comp);
							intent.setAction("android.intent.action.VIEW");
						}
						LoadingActivity.this.startActivity(intent);
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming back and search keeps the dialog from being dismissed without choosing
				// a button.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoadingActivity.this.finish();
			}
		}).show();
	}
	/**
	 * 检测是否首次安装，首次安装就执行统计 并判断是否需要更新,如果检测失败就直接加载数据,如果存在新版取消会进入主界面
	 */
	protected void CheckLogInstall() {

		// The "install" preference stays "0" until the handler's case 3 gets a positive id from
		// the statistics call and writes "1".
		String str = getSharedPreferences("PSC", MODE_PRIVATE).getString("install", "0");

		if (str.equals("0")) {
			isFirstInstall = true;
			  try {
				  TelephonyManager tm  =  (TelephonyManager)getSystemService(TELEPHONY_SERVICE );
				   String imei  = tm.getDeviceId();
				   // An all-zero device id or a lost network skips the report and goes straight to
				   // loadMain; any exception here, such as a null device id failing equals, also
				   // falls back to loadMain.
				   if(imei.equals("000000000000000")||!goodNet()){
					   loadMain();
				   }else{
					   AddStatistics();
				   }
				  } catch (Exception e) {
					  loadMain();
				  }
			
		} else {
			isFirstInstall = false;
			loadMain();
		}
	}

	/**
	 * 加载主程序
	 */
	protected void loadMain() {
				try{
				  getSoft();
				  
				
				}catch(Exception e){
					
					e.printStackTrace();
				}
	}

	/**
	 * 添加统计
	 * */
	protected void AddStatistics() {
		// The request runs off the main thread; the raw response goes to handler case 3 under
		// "result", and that case always continues to loadMain.
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// UNQ自定义的统计活跃用户
				params.add(new BasicNameValuePair("staType", "统计激活"));
				params.add(new BasicNameValuePair("devType", getPhoneModel()));
				params.add(new BasicNameValuePair("imei", getImei()));
				String json = WebService.GetResponse(WebServiceConfigUtil
						.loadLogInstall(), params);
				Message msg = new Message();
				msg.what = 3;
				Bundle data = new Bundle();
				data.putString("result", json);
				msg.setData(data);

				handler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * 获取手机型号
	 */
	private String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取imei码
	 */
	private String getImei() {
		TelephonyManager mTelephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		String mImei = mTelephonyManager.getDeviceId();
		if (mImei == null) {
			mImei = "0";
		}
		return mImei;
	}

	@Override
	protected void onRestart() {
		if(goodNet()){
			if(!isload){
				init();//防止短时间频繁点击设置网络按钮
				isload=true;
			}
			// On a first install with the title option on, the version check is run again after
			// coming back.
			if (isFirstInstall && appInfo.isShowTitle()) {
				getSoft();
				isFirstInstall = false;
			} 
		}else{
			finish();
		}
		super.onRestart();
	}
	private class GetNewAffiche extends Thread{
		private String lastAfficheId;
		
		public GetNewAffiche(String lastAfficheId){
			this.lastAfficheId = lastAfficheId;
		}
		
		@Override
		public void run() {
			Message msg = new Message();
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("softId", appInfo.getId()));
				params.add(new BasicNameValuePair("withoutAfficheId", lastAfficheId));
				String url = WebServiceConfigUtil.loadGetAfficheOfSystem();
				String json = WebService.GetResponse(url, params);

				JSONArray array = new JSONObject(json).getJSONArray("PSC_Affiche");
				JSONObject j = (JSONObject) array.opt(0);
				// 获取消息后，交给通知栏显示
				Bundle bundle = new Bundle();
				bundle.putString("id", j.getString("ID"));
				bundle.putString("title", j.getString("T"));
				bundle.putString("content", j.getString("C"));
				bundle.putString("time", j.getString("I"));
				msg.what = 7;
				msg.setData(bundle);
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 7;
			}
			handler.sendMessage(msg);
			super.run();
		}
	}
	/**
	 * Shows a notification only when all four fields are present; tapping it opens AfficheInfo
	 * with those fields as extras.
	 */
	protected void ShowAfficheMSG(String id, String title, String content,
			String time) {
		try {
			if (id != null && title != null && content != null && time != null) {
				String ns = Context.NOTIFICATION_SERVICE;
				mNotificationManager = (NotificationManager) getSystemService(ns);
				int icon = R.drawable.icon;
				CharSequence tickerText = "系统有最新的公告";
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
				Context context = getApplicationContext();
				CharSequence contentTitle = "系统有最新的公告";
				CharSequence contentText = "来自" + appInfo.getName() + "的最新公告";

				Intent notificationIntent = null;
				PendingIntent contentIntent = null;
				try {
					notificationIntent = new Intent(LoadingActivity.this,
							AfficheInfo.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					bundle.putString("title", title);
					bundle.putString("time", time);
					bundle.putString("text", content);
					notificationIntent.putExtras(bundle);
					// A fixed request code 1 with FLAG_UPDATE_CURRENT means a newer announcement
					// replaces the extras of the earlier pending intent.
					contentIntent = PendingIntent.getActivity(
							LoadingActivity.this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				long[] frequency = { 0, 50, 100, 150 };
				notification.vibrate = frequency;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.sound = Uri.parse("file:/"
						+ " sdcard /notification/ringer.mp3");
				notification.sound = Uri
						.withAppendedPath(
								MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
								"6");
				// The fixed notification id 1 makes each new announcement replace the previous one
				// in the status bar.
				mNotificationManager.notify(1, notification);
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 覆盖掉父类的方法，为的是不使其产生菜单
		return false;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 8:
				getLocation();
				break;
			case 3:
				// Stays 0 when the result is null or not a number, so only a positive server id
				// marks the install as reported.
				long resultid = 0;
				try {
					resultid = Long.parseLong(bundle.getString("result"));
				} catch (Exception ex) {
				}
				if (resultid > 0) {
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"PSC", MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences
							.edit();
					editor.putString("install", "1");
					editor.commit();

				}
				loadMain();
				break;
			case 7:
				try {
					ShowAfficheMSG(msg.getData().getString("id"), msg.getData()
							.getString("title"), msg.getData().getString(
							"content"), msg.getData().getString("time"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			// Stops the timer; isoneload lets this branch open the update dialog at most once, and
			// only if the version check has already set isUpdateCom.
			case 2008:
				isTimingCom = true;
				isLoadCom = true;
				timer.cancel();
				if (isoneload) {
					isoneload = false;
					if (isUpdateCom) {
						doNewVersionUpdate();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	private boolean isoneload = true;
	/**
	 * Counts down on every tick, even before loading is done. Trace: tick 1 sees 2 and drops to 1,
	 * tick 2 sees 1 and drops to 0, so the earliest post of 2008 is on tick 3, about three seconds
	 * after start.
	 */
	private int maxloadtime = 2;// 下载等待的时间）秒
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Runs on the timer thread, so it only sets flags and posts a message for the main
			// thread.
			if (isLoadCom && maxloadtime <= 0) {
				isTimingCom = true;
				handler.sendEmptyMessage(2008);
			}
			maxloadtime--;
		}
	};

	/**
	 * Confirming kills the whole process; cancelling finishes only this activity.
	 */
	protected void exit() {
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this); // 定义一个弹出框对象
		alertbBuilder.setTitle("提示").setMessage("是否退出？").setPositiveButton(
				"确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int nPid = android.os.Process.myPid();
						android.os.Process.killProcess(nPid);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LoadingActivity.this.finish();
			}
		}).create();
		alertbBuilder.show();
	}

	/**
	 * Cases 1 (forced) and 2 (optional) open the same dialog, which checks Levels itself; case 3
	 * opens the main screen and closes this one.
	 */
	private Handler versionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1002:
				isUpdateCom = true;
				if (isLoadCom && isTimingCom) {
					doNewVersionUpdate();
				}
				break;
			case 1:
				doNewVersionUpdate();
				break;
			case 2:
				doNewVersionUpdate();
				break;
			case 3:
				Intent intent = new Intent(LoadingActivity.this,
						CellStyleIndex.class);
				startActivity(intent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};// 不同的提示标注

	/**
	 * The request is made before the network check; with no network, the result is ignored and the
	 * main screen opens after a two-second wait.
	 */
	private void getSoft() {
		new Thread() {
			public void run() {
				String json = WebService.GetResponse(WebServiceConfigUtil
						.loadgetVersions(), null);
				if (goodNet()) {
					if (json != null) {
						if (!json.equals("null")) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								ver = new Versions();
								ver.setAddTime(jsonObject.getString("AddTime"));
								verstr = jsonObject.getString("Contents");
								ver.setLevels(jsonObject.getString("Levels"));
								ver
										.setVerCode(jsonObject
												.getString("VerCode"));
								ver
										.setVerName(jsonObject
												.getString("VerName"));
								ver.setPath(jsonObject.getString("Path"));

								// Compares the installed versionCode with the server's VerCode.
								// For example, installed 5 and server "6" is a newer version; then
								// Levels "1" posts 1 and any other level posts 2. An equal or
								// older code posts 3.
								if (getVerCode() < Integer.valueOf(
										ver.getVerCode()).intValue()) {// 发现新版
									if (ver.getLevels().equals("1")) {
										versionHandler.sendEmptyMessage(1);
									} else {
										versionHandler.sendEmptyMessage(2);
									}
								} else {

									versionHandler.sendEmptyMessage(3);
								}
							} catch (JSONException e) {
								// Malformed JSON, a null response or the literal text "null" all
								// lead to the main screen.
								versionHandler.sendEmptyMessage(3);
								e.printStackTrace();
							}
						} else {
							versionHandler.sendEmptyMessage(3);
						}
					} else {
						versionHandler.sendEmptyMessage(3);
					}
				} else {
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					versionHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	/**
	 * Set only by the "更新" button; the dismiss listener uses it to tell an update choice from a
	 * dismissal.
	 */
	public boolean isupdate=false;
	private void doNewVersionUpdate() {
		// Cleared so a later 1002 message cannot reopen the dialog by itself.
		isUpdateCom = false;
		TextView tv = new TextView(this);
		tv.setTextColor(this.getResources().getColor(R.color.white));
		tv.setPadding(Util.dip2px(this,10), Util.dip2px(this,10), Util.dip2px(this,10), Util.dip2px(this,10));
		if(ver.getLevels().equals("1")){
			verstr="当前版本已经停止使用，请更新！\n更新内容:\n"+verstr;
		}
		// Turns the literal two-character sequence backslash-n in the server text into real line
		// breaks.
		tv.setText(verstr.replace("\\n", "\n"));
		Dialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
				.setTitle("发现新版本，是否更新？").setView(tv)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isupdate=true;
						downloadVersion();
					}
				}).setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Declining a forced update (Levels "1") closes the app screen
								// instead of opening the main screen.
								if(ver.getLevels().equals("1")){
									LoadingActivity.this.finish();
								}else{
								Intent viewIntent = new Intent(
										LoadingActivity.this,
										CellStyleIndex.class);
								startActivity(viewIntent);
								finish();
								}
							}
						}).create();
		dialog.show();
		
		// Also runs after either button; isupdate skips the update choice, and isFinishing avoids
		// opening the main screen again after "暂不更新" has already done so, leaving only dismissal
		// by the back key to handle here.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(ver.getLevels().equals("1")){
					if(!isupdate){
					LoadingActivity.this.finish();
					}
				}else{
					// 暂不更新已经打开主界面并关闭本页；返回键关闭对话框时在这里打开
					if(!isupdate && !isFinishing()){
				Intent viewIntent = new Intent(
						LoadingActivity.this,
						CellStyleIndex.class);
				startActivity(viewIntent);
				finish();
					}
				}
			}
		});
	}

	protected void downloadVersion() {
		// The download URL is the server base path plus the relative Path from the version record.
		String ps = WebServiceConfigUtil.loadServerPath() + ver.getPath();
		Intent i = new Intent(LoadingActivity.this, DownloadCard.class);
		Bundle b = new Bundle();
		b.putString("filePath", ps);
		// This file name must match the one onActivityResult installs from the external storage
		// root.
		b.putString("fileName", "SGApp.apk");
		i.putExtras(b);
		startActivityForResult(i, 6001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The check matches on resultCode 6002, not on the request code. Any 6002 finishes this
		// screen, and the installer opens only when the "isdone" extra is true. Any other result
		// leaves this screen as it is.
		if (resultCode == 6002) {
			try {
				if (data != null) {
					if (data.getBooleanExtra("isdone", false)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent
								.setDataAndType(
										Uri.fromFile(new File(
												Environment
														.getExternalStorageDirectory(),
												"SGApp.apk")),
										"application/vnd.android.package-archive");
						startActivity(intent); 
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @Title: getVerBg
	 * @Description: 获取缓存(非)
	 */
	private void getVerBg() {
		sp = getSharedPreferences("SjApp_Cofig", MODE_PRIVATE);
		version = getVerCode();
		path = sp.getString("path", null);
		startbg = sp.getString("startbg",appInfo.getMainBg());
	}
	/**
	 * 返回应用的版本号
	 * @Title: getVerCode
	 * @return int
	 */
	protected int getVerCode() {
		int verCode = -1;
		try {
			verCode = getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(),
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	private BMapManager mapManager = null;
	private String mStrKey ="YOUR_BAIDU_MAP_KEY";
	/**
	 * 获得地址
	 * 
	 * @Title: getLocation
	 */
	protected void getLocation() {
		
        try{
            mLocationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    if (location != null) {
                    	try{
	                	  localPoint = new Double[] { location.getLatitude(),location.getLongitude() };
	          			  mapManager.getLocationManager().removeUpdates(mLocationListener);
                    	}catch (Exception e) {
                    		e.printStackTrace();					
                    	}
                    }
                }
            };
            mapManager.getLocationManager().requestLocationUpdates(mLocationListener);
            
            mapManager.start();
        }catch(Exception e){
            e.printStackTrace();
        }
		
	}

	/**
	 * Held in a field so the listener can pass itself to removeUpdates.
	 */
	private LocationListener mLocationListener = null;

	@Override
	protected void onDestroy() {
		// Stops the tick task so it cannot post to the handler after the screen is gone;
		// cancelling a Timer that is already cancelled has no effect.
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes this screen, and the key event is still passed on to the
		// superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent viewIntent = new Intent(
					LoadingActivity.this, 
					CellStyleIndex.class);
			startService(viewIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Allows geolocation for any origin that asks; the false third argument means the choice is
	 * not remembered.
	 */
	private class WCClient extends WebChromeClient{
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			callback.invoke(origin,true,false);
		}
	}
}
