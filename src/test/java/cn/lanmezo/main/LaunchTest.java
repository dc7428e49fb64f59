/*
 * Drives LoadingActivity's start-up against StubServer through the Stub helpers, checking which
 * services and activities it starts, what it stores in the "PSC" preferences and which dialogs it
 * shows. StubServer.installs and StubServer.calls are read back as the requests the app sent.
 * StubServer.versions is filled before launch with the versions the server offers. The scenarios
 * are install counting, the system notice, the version check with download and install, and the
 * no-network prompt.
 */
package cn.lanmezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Each test starts the server first, because LoadingActivity contacts it while setup()
		// runs.
		Stub.start();
		app = RuntimeEnvironment.getApplication();
		// The first launch reports this device id together with Build.MODEL, as asserted on the
		// installs record below.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	@Test
	public void firstLaunchCountsInstallAndOpensMainScreen() throws Exception {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		// PushService is started first, and the next activity Stub.next reports is CellStyleIndex,
		// the main screen.
		assertEquals(PushService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		assertEquals(CellStyleIndex.class.getName(), Stub.next(activity).getComponent().getClassName());
		assertEquals("[" + android.os.Build.MODEL + ",860000000000001]", StubServer.installs.toString());
		// The "install" flag changes from its default "0" to "1" once the install has been
		// counted.
		assertEquals("1", activity.getSharedPreferences("PSC", 0).getString("install", "0"));
	}

	@Test
	public void laterLaunchSkipsTheInstallCount() throws Exception {
		// With the flag already "1", the launch goes straight to the main screen and sends no
		// install record.
		app.getSharedPreferences("PSC", 0).edit().putString("install", "1").commit();
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(CellStyleIndex.class.getName(), Stub.next(activity).getComponent().getClassName());
		assertTrue(StubServer.installs.isEmpty());
	}

	@Test
	public void systemNoticeIsShownOnceAndStoredAsSeen() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The notice is posted under notification id 1, and only after the app has received the
		// server's reply.
		Stub.waitFor(() -> shadowOf(nm).getNotification(1) != null);
		Notification notice = shadowOf(nm).getNotification(1);
		assertEquals("系统有最新的公告", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// Opening the notification's content intent shows the notice in AfficheInfo, cancels
		// notification 1 and stores the notice id 1 as last_affiche_id.
		AfficheInfo info = Robolectric.buildActivity(AfficheInfo.class,
				shadowOf(notice.contentIntent).getSavedIntent()).setup().get();
		assertEquals("系统维护公告", ((TextView) info.findViewById(R.id.affiche_title)).getText().toString());
		assertEquals("2026-12-15 10:00:00", ((TextView) info.findViewById(R.id.affiche_time)).getText().toString());
		assertEquals("今晚二十二点系统维护一小时", ((TextView) info.findViewById(R.id.affiche_text)).getText().toString());
		assertNull(shadowOf(nm).getNotification(1));
		assertEquals("1", info.getSharedPreferences("PSC", 0).getString("last_affiche_id", "0"));

		Stub.next(activity);
		LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Stub.next(again);
		// On the next launch the request carries withoutAfficheId=1 from the preferences. The
		// pause gives any late reply time to post, so the null check below shows that no notice
		// was repeated.
		Stub.waitFor(() -> StubServer.calls.containsKey("GetAfficheOfSystem"));
		Thread.sleep(300);
		Stub.waitFor(() -> true);
		assertEquals("1", StubServer.calls.get("GetAfficheOfSystem").get("withoutAfficheId"));
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		// The fields are version code, version name, a stop flag ("0" here), the description, the
		// relative file path and a date. The description holds a literal backslash-n, which the
		// dialog shows as a real line break.
		StubServer.versions.add(new String[] { "2", "2.0", "0", "修复若干问题\\n新增日志同步", "app/SGApp.apk", "2026-12-01" });
		ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
		AlertDialog dialog = Stub.dialog("发现新版本，是否更新？");
		assertEquals("修复若干问题\n新增日志同步", ((TextView) shadowOf(dialog).getView()).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent download = Stub.next(controller.get());
		// The download path is the server's base address joined to the relative path from the
		// version row.
		assertEquals("http://127.0.0.1:18094/app/SGApp.apk", download.getStringExtra("filePath"));
		DownloadCard card = Robolectric.buildActivity(DownloadCard.class, download).setup().get();
		Stub.waitFor(card::isFinishing);
		// DownloadCard finishes with result code 6002 and isdone=true after writing the 24000-byte
		// file to external storage.
		assertEquals(6002, shadowOf(card).getResultCode());
		assertTrue(shadowOf(card).getResultIntent().getBooleanExtra("isdone", false));
		File apk = new File(Environment.getExternalStorageDirectory(), "SGApp.apk");
		assertEquals(24000, apk.length());

		// Handing that result back to LoadingActivity starts an ACTION_VIEW on the downloaded file
		// and finishes the launcher.
		shadowOf(controller.get()).receiveResult(download, 6002, shadowOf(card).getResultIntent());
		Intent install = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void declinedUpdateOpensMainScreenUnlessTheVersionIsStopped() throws Exception {
		StubServer.versions.add(new String[] { "2", "2.0", "0", "新版", "app/SGApp.apk", "2026-12-01" });
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Stub.dialog("发现新版本，是否更新？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(CellStyleIndex.class.getName(), Stub.next(activity).getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The back key closes the dialog the same way.
		ShadowAlertDialog.reset();
		LoadingActivity backed = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Stub.dialog("发现新版本，是否更新？").cancel();
		assertEquals(CellStyleIndex.class.getName(), Stub.next(backed).getComponent().getClassName());

		// A newer version with stop flag "1" marks the running version as stopped. Declining then
		// finishes the activity without opening the main screen.
		StubServer.versions.add(new String[] { "3", "3.0", "1", "旧版停用", "app/SGApp.apk", "2026-12-02" });
		ShadowAlertDialog.reset();
		LoadingActivity stopped = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AlertDialog dialog = Stub.dialog("发现新版本，是否更新？");
		assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().startsWith("当前版本已经停止使用"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Stub.waitFor(stopped::isFinishing);
		assertNull(shadowOf(stopped).getNextStartedActivity());
	}

	@Test
	public void noNetworkAsksForSettingsOrCloses() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// A null active network means no connection, so the start-up shows the settings prompt
		// instead of continuing.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
		LoadingActivity activity = controller.get();
		AlertDialog dialog = Stub.dialog("温馨提示");
		assertEquals("抱歉，网络连接不可用，是否进行设置？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting opens the wireless settings and leaves LoadingActivity running, so it can
		// check again when the user returns.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, Stub.next(activity).getAction());
		assertFalse(activity.isFinishing());

		ShadowAlertDialog.reset();
		LoadingActivity closing = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Stub.dialog("温馨提示").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Stub.waitFor(closing::isFinishing);

		shadowOf(cm).setActiveNetworkInfo(on);
		// After the network is restored, restarting the same activity repeats the check, and this
		// time it reaches the main screen.
		controller.pause().stop().restart();
		assertEquals(CellStyleIndex.class.getName(), Stub.next(activity).getComponent().getClassName());
	}
}
