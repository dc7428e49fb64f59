/*
 * Tests for UpdateService's background update and for the VersionUtil library's update dialogs,
 * run against the stub server. In setUp, a main-looper Handler records each message's what in
 * told, and tests poll that list with Stub.waitFor. check adds a version row to the server unless
 * code is null, then starts VersionUtil from a plain activity that uses handler as its callback.
 */
package cn.lanmezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritor.util.VersionUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private Context app;
	private NotificationManager nm;
	private List<Integer> told = new ArrayList<Integer>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		Stub.start();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
	}

	private String text(int id) {
		Notification n = shadowOf(nm).getNotification(id);
		// Null when no notification with that id is showing.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private void startUpdateService() {
		// startService only records the intent under Robolectric, so the service is built from
		// that recorded intent and started by hand.
		app.startService(new Intent(app, UpdateService.class));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 0);
	}

	@Test
	public void backgroundUpdateDownloadsAndInstalls() throws Exception {
		// The server holds its answer to getVersions: the service has returned before it comes.
		CountDownLatch release = new CountDownLatch(1);
		boolean[] answered = new boolean[1];
		// The stub server's put of a call is held until release, and answered records that it
		// happened.
		StubServer.calls = new HashMap<String, Map<String, String>>() {
			public Map<String, String> put(String method, Map<String, String> form) {
				try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
				answered[0] = true;
				return super.put(method, form);
			}
		};
		startUpdateService();
		// If nothing was answered when startUpdateService returned, the version request did not
		// run on the calling thread.
		boolean returnedFirst = !answered[0];
		release.countDown();
		assertTrue(returnedFirst);
		Stub.waitFor(() -> "下载完成,点击安装。".equals(text(4456)));
		File apk = new File(Environment.getExternalStorageDirectory(), "app/download/SGApp.apk");
		// The stub package is 24000 bytes, so the length shows a complete download.
		assertEquals(24000, apk.length());
		// The finished notification's tap intent opens InstallActivity. That activity starts the
		// installer view on the downloaded file and removes the notification.
		Intent tap = shadowOf(shadowOf(nm).getNotification(4456).contentIntent).getSavedIntent();
		InstallActivity install = Robolectric.buildActivity(InstallActivity.class, tap).setup().get();
		Intent view = shadowOf(install).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apk.getPath(), view.getData().getPath());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(null, shadowOf(nm).getNotification(4456));
	}

	@Test
	public void backgroundUpdateReportsAFailedDownload() throws Exception {
		// The row points at a package the server does not hold, so the download fails.
		StubServer.versions.add(new String[] { "2", "2.0", "0", "缺包", "app/missing.apk", "2026-12-01" });
		startUpdateService();
		Stub.waitFor(() -> "下载失败。".equals(text(4456)));
	}

	private Activity check(String code, String levels) throws Exception {
		if (code != null) {
			// Row fields are version code, name, levels, contents, package path and time, the same
			// keys the replacing server sends in JSON.
			StubServer.versions.add(new String[] { code, code + ".0", levels, "新功能", "app/SGApp.apk", "2026-12-01" });
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The first argument reaches the server as appid, as the next test asserts.
		VersionUtil util = new VersionUtil(1, activity, activity, handler);
		util.setFileName("SGApp");
		util.start();
		return activity;
	}

	@Test
	public void libraryRefusesAPackageNotSignedLikeTheApp() throws Exception {
		check("2", "0");
		AlertDialog dialog = Stub.dialog("发现新版本，是否更新？");
		assertEquals("1", StubServer.calls.get("getVersions").get("appid"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stub.dialog("下载更新");
		Stub.waitFor(() -> told.contains(VersionUtil.UPDATEVERSION_UNDONE));
		// The package downloads in full, yet the library reports UPDATEVERSION_UNDONE.
		assertEquals(24000, new File(Environment.getExternalStorageDirectory(), "SGApp.apk").length());
	}

	@Test
	public void libraryShowsProgressForAPackageSentWithoutALength() throws Exception {
		byte[] apk = Files.readAllBytes(new File("stubs/server/www/app/SGApp.apk").toPath());
		HttpServer server = Stub.replace(ex -> {
			boolean versions = ex.getRequestURI().getPath().endsWith("getVersions");
			byte[] body = versions ? ("<string>{\"VerCode\":\"2\",\"VerName\":\"2.0\",\"Levels\":\"0\",\"Contents\":\"新功能\","
					+ "\"Path\":\"http://127.0.0.1:18094/app/SGApp.apk\",\"AddTime\":\"2026-12-01\"}</string>")
					.getBytes(StandardCharsets.UTF_8) : apk;
			// A response length of 0 makes HttpServer send the package chunked, without a
			// Content-Length; only the version answer has a length.
			ex.sendResponseHeaders(200, versions ? body.length : 0);
			ex.getResponseBody().write(body);
			ex.close();
		});
		try {
			check(null, null);
			Stub.dialog("发现新版本，是否更新？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ViewGroup progress = (ViewGroup) shadowOf(Stub.dialog("下载更新")).getView();
			Stub.waitFor(() -> told.contains(VersionUtil.UPDATEVERSION_UNDONE));
			ViewGroup texts = (ViewGroup) progress.getChildAt(0);
			assertEquals("已完成：0%", ((TextView) texts.getChildAt(0)).getText().toString());
			// 24 KB arrived against an unknown total of 0, so the progress stays at 0 percent.
			assertEquals("24KB/0KB", ((TextView) texts.getChildAt(1)).getText().toString());
		} finally {
			// Stopping in finally frees the port for the next test's Stub.start.
			server.stop(0);
		}
	}

	@Test
	public void libraryAtLevelOneClosesOnARefusedOrDeclinedUpdate() throws Exception {
		// At levels 1, both accepting and declining finish the activity and tell the handler
		// nothing.
		Activity refused = check("2", "1");
		Stub.dialog("发现新版本，是否更新？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stub.waitFor(refused::isFinishing);
		assertTrue(told.isEmpty());

		Activity declined = check(null, null);
		Stub.dialog("发现新版本，是否更新？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Stub.waitFor(declined::isFinishing);
		assertTrue(told.isEmpty());
	}

	@Test
	public void libraryTellsTheCallerWhenThereIsNothingToDo() throws Exception {
		// With no newer row the library sends GETVERSION_FALSE; declining an offered update sends
		// UPDATEVERSION_FALSE.
		check(null, null);
		Stub.waitFor(() -> told.contains(VersionUtil.GETVERSION_FALSE));

		check("2", "0");
		Stub.dialog("发现新版本，是否更新？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Stub.waitFor(() -> told.contains(VersionUtil.UPDATEVERSION_FALSE));

		// Built without a handler, a declined update tells nobody and goes on.
		Handler caller = handler;
		// check reads the handler field when called, so this builds VersionUtil with no handler.
		handler = null;
		// Clears earlier dialogs so Stub.dialog can't match a stale one with the same title.
		ShadowAlertDialog.reset();
		check("3", "0");
		Stub.dialog("发现新版本，是否更新？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Stub.waitFor(() -> true);
		handler = caller;

		told.clear();
		// With the server down, the failed request also ends in GETVERSION_FALSE.
		StubServer.stop();
		check(null, null);
		Stub.waitFor(() -> told.contains(VersionUtil.GETVERSION_FALSE));
		Stub.start();

		told.clear();
		// With no active network, the library answers GETVERSION_FALSE and never reaches the
		// server, so calls stays empty.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StubServer.calls.clear();
		check(null, null);
		Stub.waitFor(() -> told.contains(VersionUtil.GETVERSION_FALSE));
		assertTrue(StubServer.calls.isEmpty());
	}
}
