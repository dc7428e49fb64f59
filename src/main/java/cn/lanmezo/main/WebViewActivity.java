/*
 * Hosts a full-screen WebView that opens the URL passed in the intent and covers it with a loading
 * layer, showing each page's progress, until the page reaches 100% and a one-second timer has
 * counted down. Links to the start page's host or the server host stay in the WebView, and other
 * links go to an external viewer. A thread posts to the main-thread handler to request a single
 * Baidu location fix, which is stored in the static localPoint. Back and close both pass through
 * finish(), which steps back through WebView history before closing.
 */
package cn.lanmezo.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;

import java.util.Timer;
import java.util.TimerTask;

import sct.ht.common.bean.AppInfo;

public class WebViewActivity extends BaseActivity
{
	private String url = "";
	private WebView webview;
	private DisplayMetrics dm = new DisplayMetrics();
	private boolean isFirstInstall = false;
	private int version = 1;
	private String startbg = "";
	private RelativeLayout layout_load;
	private String path = null;

	private boolean Close = false;
	private boolean isLoadCom = false;
	private boolean isTimingCom = false;
	private boolean isUpdateCom = false;
	private TextView tv_count;
	private TextView tv_text;
	private RelativeLayout layout_bar;
	public static boolean isClose = false;
	private boolean isload = true;
	private BMapManager mapManager = null;
	private String mStrKey = "YOUR_BAIDU_MAP_KEY";
	private LocationListener mLocationListener = null;

	/**
	 * Holds latitude then longitude of the first fix received in getLocation, and stays null until
	 * a fix arrives.
	 */
	public static Double[] localPoint = null;
	public static AppInfo appInfo;
	public boolean suofang = true;
	private SharedPreferences preference;
	public static NotificationManager mNotificationManager;
	private boolean isoneload = true;
	private Timer timer;
	/**
	 * Counts the ticks left before the loading layer may be hidden. The first tick comes at 1 s
	 * and then one per second, so for a page already at 100% the value falls from 2 to 0 and the
	 * layer is hidden at the third tick, about 3 s in.
	 */
	private int maxloadtime = 2;
	TimerTask task = new TimerTask()
	{

		@Override
		public void run()
		{
			// 页面加载完成且等待时间用尽后，通知隐藏加载层
			if (isLoadCom)
			{
				// A page still loading leaves isTimingCom false, so onProgressChanged cannot hide
				// the layer by itself. The next tick after the page finishes hides it, because
				// maxloadtime is zero or below by then.
				if (maxloadtime <= 0)
				{
					isTimingCom = true;
					handler.sendEmptyMessage(2008);
				}
			}
			maxloadtime--;
		}

	};

	/**
	 * Built with the activity on the main thread, so both messages run there: 2008 hides the bar
	 * and the load layer and stops the timer, and 8 starts location.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 2008:
				layout_bar.setVisibility(View.GONE);
				layout_load.setVisibility(View.GONE);
				isTimingCom = true;
				isLoadCom = true;
				// Later page loads send 2008 again from onProgressChanged, and a repeated cancel
				// on a Timer has no effect.
				timer.cancel();
				break;
			case 8:
				getLocation();

			}
			super.handleMessage(msg);
		}
	};

	private class LoadLocation extends Thread
	{
		public void run()
		{
			// Only posts a message, so getLocation runs on the handler's thread rather than on
			// this one.
			handler.sendEmptyMessage(8);
			super.run();
		}
	}

	private class WCClient extends WebChromeClient
	{

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Grants geolocation to every origin that asks, for this request only, without
			// remembering the choice.
			callback.invoke(origin, true, false);
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		// 初始化无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		webview = (WebView) findViewById(R.id.webView1);
		layout_load = (RelativeLayout) findViewById(R.id.layout_load);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_text.setText("正在加载页面，请稍候");
		layout_bar = (RelativeLayout) findViewById(R.id.layout_bar);
		isClose = false;

		preference = this.getSharedPreferences("PSC", Context.MODE_PRIVATE);

		url = this.getIntent().getStringExtra("url");
		suofang = getIntent().getBooleanExtra("suofang", true);

		try
		{
			mapManager = new BMapManager(this.getApplication());
			mapManager.init(mStrKey, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		new LoadLocation().start();
		// 初始化图片
		if (path != null)
		{
			Bitmap bgPic = BitmapFactory.decodeFile(path);
			BitmapDrawable oldBD = new BitmapDrawable(bgPic);
			layout_load.setBackgroundDrawable(oldBD);
		}
		// A daemon timer, so its thread does not keep the process alive. It is cancelled by
		// handler case 2008 and by onDestroy.
		timer = new Timer(true);
		timer.schedule(task, 1000, 1 * 1000);

		loadurl();

	}

	private void loadurl()
	{
		webview.getSettings().setJavaScriptEnabled(true);
		// resize 大小自适应屏幕 start
		webview.requestFocus();
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setInitialScale(25);

		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);

		WebSettings webSettings = webview.getSettings();
		webSettings.setBuiltInZoomControls(suofang); // 显示放大缩小
														// 容器

		webSettings.setSavePassword(false);
		// Every load goes to the network rather than to the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持js自动打开窗口
		webview.setWebChromeClient(new WCClient());

		// Page script reaches the JavaScriptInterface object as window.Android.
		webview.addJavascriptInterface(new JavaScriptInterface(WebViewActivity.this, this), "Android");

		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient()
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// 只有本应用的页面（起始页或服务器上的）在这里打开，能用 Android 接口；其他网站交给浏览器
				String host = Uri.parse(url).getHost();
				if (host != null && (host.equals(Uri.parse(WebViewActivity.this.url).getHost())
						|| host.equals(Uri.parse(WebServiceConfigUtil.loadServerPath()).getHost())))
				{
					view.loadUrl(url);
				}
				else
				{
					try
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// Both branches return true, so the WebView never follows a link by itself;
				// same-host links are loaded explicitly above.
				return true;
			}
		});
		// WCClient 允许页面定位，这里在它之上显示加载进度
		webview.setWebChromeClient(new WCClient()
		{

			public void onProgressChanged(WebView view, int progress)
			{
				// Reaching 100 only unlocks hiding: the first hide waits for the timer, while
				// later loads hide at once because isTimingCom stays true.
				if (progress == 100)
				{
					isLoadCom = true;
					if (isTimingCom)
						handler.sendEmptyMessage(2008);
				}
				else
				{
					tv_count.setText(progress + "%");
					layout_bar.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	@Override
	protected void onDestroy()
	{
		// Stops the timer thread so it no longer posts to the handler once the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onRestart()
	{

		// goodNet() comes from BaseActivity. When it reports false, this calls the overridden
		// finish(), which may go back in history instead of closing.
		if (goodNet())
		{
			if (!isload)
				isload = true;

			if (isFirstInstall && appInfo.isShowTitle())
				isFirstInstall = false;

		}
		else
		{
			this.finish();
		}
		super.onRestart();
	}

	/**
	 * If isClose is unset, a page in the check() list or the start URL closes the activity, any
	 * other page with history goes back, and a page without history closes.
	 */
	public void finish()
	{
		if (!isClose)
		{
			if (webview.getUrl() != null)
			{
				String urls = webview.getUrl();
				if (check())
				{
					super.finish();
					return;
				}
				else
				{
					if (!urls.equals(url))
					{
						if (webview.canGoBack())
							webview.goBack();
						else
							super.finish();
					}
					else
					{
						super.finish();
					}
				}
			}
			else
			{
				super.finish();
			}
		}
		else
			super.finish();
	}

	protected void getLocation()
	{
		try
		{
			mLocationListener = new LocationListener()
			{
				public void onLocationChanged(Location location)
				{
					if (location != null)
					{
						try
						{
							localPoint = new Double[]
							{ location.getLatitude(), location.getLongitude() };
							// Removing the listener after the first non-null fix keeps localPoint
							// at that single reading.
							mapManager.getLocationManager().removeUpdates(mLocationListener);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
			};
			// If BMapManager failed to build in onCreate, mapManager is null here, and the
			// exception is caught and printed.
			mapManager.getLocationManager().requestLocationUpdates(mLocationListener);
			mapManager.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// The item ids double as order values, and onOptionsItemSelected switches on those ids.
		menu.add(1, 666, 666, "刷　　新");
		menu.add(1, 777, 777, "投诉建议");
		return true;
	}

	/*
	 * 当菜单选项被单击后调用。
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		/* 根据被单击的菜单项的Id（唯一的int值）做出反应 */
		switch (item.getItemId())
		{
		case 666:
			webview.reload();
			break;

		case 777:
			// No separator is added, so the page name is appended directly to whatever
			// loadServerPath returns.
			webview.loadUrl(WebServiceConfigUtil.loadServerPath() + "PhonePage/Reply.aspx");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean check()
	{
		if (webview.getUrl() != null)
		{

			String[] filter = new String[]
			{ "BigNote.aspx", "Photo.aspx", "Scale.aspx", "Login.aspx", "StudentInfo.aspx" };
			for (String urls : filter)
			{
				// Matches the name anywhere in the URL, query string included. For example, any
				// URL containing Login.aspx closes the activity on back.
				if (webview.getUrl().indexOf(urls) >= 0)
				{
					return true;
				}

			}
		}
		return false;
	}

}
