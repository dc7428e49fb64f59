/*
 * Tests for WebViewActivity, opened from CellStyleIndex's third cell, and for the
 * JavaScriptInterface it registers on the page as Android. setUp builds both activities through
 * the real click and intent, then keeps the WebView and the bridge. Tests call bridge methods
 * directly, as page script would, and check the toasts, dialogs and started intents through Stub.
 */
package cn.lanmezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
	private Context app;
	private WebViewActivity web;
	private WebView view;
	private JavaScriptInterface page;

	@Before
	public void setUp() throws Exception {
		Stub.start();
		app = RuntimeEnvironment.getApplication();
		// localPoint is static; clearing it keeps a location from an earlier test from answering
		// getLocation.
		WebViewActivity.localPoint = null;
		CellStyleIndex main = Robolectric.buildActivity(CellStyleIndex.class).setup().get();
		LinearLayout cells = (LinearLayout) main.findViewById(R.id.mainDiv);
		cells.getChildAt(2).performClick();
		web = Robolectric.buildActivity(WebViewActivity.class, Stub.next(main)).setup().get();
		view = (WebView) web.findViewById(R.id.webView1);
		page = (JavaScriptInterface) shadowOf(view).getJavascriptInterface("Android");
	}

	@Test
	public void loadsTheSiteWithTheBridgeAndGoesBack() throws Exception {
		assertEquals("http://127.0.0.1:18094/PhonePage/Index.aspx", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertTrue(view.getSettings().getBuiltInZoomControls());
		// A link to another site opens in the browser, away from the bridge; the app's own pages open here.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.org/news.html");
		assertEquals("http://example.org/news.html", Stub.next(web).getDataString());
		assertEquals("http://127.0.0.1:18094/PhonePage/Index.aspx", shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:18094/PhonePage/Reply.aspx");
		assertEquals("http://127.0.0.1:18094/PhonePage/Reply.aspx", shadowOf(view).getLastLoadedUrl());
		// This menu id reloads the page once.
		web.onOptionsItemSelected(new RoboMenuItem(666));
		assertEquals(1, shadowOf(view).getReloadInvocations());
		web.onOptionsItemSelected(new RoboMenuItem(777));
		assertEquals("http://127.0.0.1:18094/PhonePage/Reply.aspx", shadowOf(view).getLastLoadedUrl());

		// Back ends in finish(), which WebViewActivity turns into a step back in the page history.
		shadowOf(view).setCanGoBack(true);
		web.finish();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		view.loadUrl("http://127.0.0.1:18094/PhonePage/Index.aspx");
		// Once the index page is loaded again, finish closes the activity.
		web.finish();
		assertTrue(web.isFinishing());
	}

	@Test
	public void diaryScreenOpensTheReplyPageWithoutZoom() throws Exception {
		app.getSharedPreferences("SGAPP", 0).edit().putString("number", DiaryTest.NUMBER).commit();
		DiaryActivity diaries = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		diaries.findViewById(R.id.btn_yueche).performClick();
		Intent intent = Stub.next(diaries);
		WebViewActivity reply = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView replyView = (WebView) reply.findViewById(R.id.webView1);
		assertTrue(shadowOf(replyView).getLastLoadedUrl().endsWith("/PhonePage/Reply.aspx"));
		// The reply page is opened with zoom controls off, unlike the site's index page.
		assertFalse(replyView.getSettings().getBuiltInZoomControls());
	}

	@Test
	public void bridgeAnswersThePage() throws Exception {
		page.showToast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		DisplayMetrics dm = web.getResources().getDisplayMetrics();
		// Screen size is answered as width:height in pixels.
		assertEquals(dm.widthPixels + ":" + dm.heightPixels, page.getDisplayMetrics());

		boolean[] granted = new boolean[1];
		shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:18094/",
				(origin, allow, retain) -> granted[0] = allow);
		assertTrue(granted[0]);
		assertEquals("finding", page.getLocation());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(114.0);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Stub.waitFor(() -> !"finding".equals(page.getLocation()));
		// The fix comes back as latitude,longitude.
		assertEquals("22.5,114.0", page.getLocation());

		page.insertContact("张三", "13800000000", "深圳");
		Intent contact = Stub.next(web);
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		// The contact insert carries the number in the phone extra.
		assertEquals("13800000000", contact.getStringExtra("phone"));
		page.CallPhone("13800000000");
		assertEquals("tel:13800000000", Stub.next(web).getDataString());
		page.Share("标题", "正文");
		Intent chooser = Stub.next(web);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing wraps a send intent, holding the body as EXTRA_TEXT, in a chooser.
		assertEquals("正文", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		page.playVideo("http://127.0.0.1:18094/a.mp4");
		// Video plays only after the confirm dialog, through a view intent typed video/mp4.
		Stub.dialog("温馨提示").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent video = Stub.next(web);
		assertEquals("video/mp4", video.getType());

		assertEquals("0", page.isPad());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		// isPad answers 1 once the phone type is none, 0 before.
		assertEquals("1", page.isPad());
		assertEquals(DiaryTest.NUMBER, page.SaveIdNumber(DiaryTest.NUMBER));
		// SaveIdNumber echoes the number, and after it the login check passes.
		assertTrue(Login.checkLogin(web));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// Phone info is the device model and the device id, joined by a comma.
		assertEquals(android.os.Build.MODEL + ",860000000000001", page.getPhoneInfo());

		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off, IsOpenGPS answers false and opens the location settings.
		assertFalse(page.IsOpenGPS());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Stub.next(web).getAction());
		page.toMain();
		assertTrue(web.isFinishing());
	}

	private void sendTo(String phone) throws Exception {
		page.SendMsg("驾校", "0755-1234567", "http://127.0.0.1:18094/", "深圳");
		AlertDialog dialog = Stub.dialog("请输入手机号码");
		((EditText) shadowOf(dialog).getView()).setText(phone);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling once lets the SMS intent or the error dialog appear before the caller checks.
		Stub.waitFor(() -> true);
	}

	@Test
	public void smsChecksThePhoneNumber() throws Exception {
		sendTo("13812345678");
		Intent sms = Stub.next(web);
		assertEquals("smsto:13812345678", sms.getDataString());
		assertEquals("公司名称：驾校\n公司电话：0755-1234567\n公司网址：http://127.0.0.1:18094/\n公司地址：深圳\n",
				sms.getStringExtra("sms_body"));
		// Each rejected number gets the invalid-number dialog and starts nothing: a 154 prefix,
		// ten digits, a 170 prefix, a leading 2, and a comma.
		for (String bad : new String[] { "15412345678", "1381234567", "17012345678", "23812345678", "18,12345678" }) {
			sendTo(bad);
			assertEquals("您输入的手机号码不合法！", shadowOf(Stub.dialog("系统提示")).getMessage().toString());
			assertEquals(null, shadowOf(web).getNextStartedActivity());
		}
		// Numbers starting 150 and 188 are accepted and open an SMS to that number.
		sendTo("15012345678");
		assertEquals("smsto:15012345678", Stub.next(web).getDataString());
		sendTo("18812345678");
		assertEquals("smsto:18812345678", Stub.next(web).getDataString());
	}
}
