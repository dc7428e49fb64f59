/*
 * Checks the message path: PushService, started at boot by OpenReceiver, polls GetPushMessage for
 * the number stored in "SGAPP", keeps the highest id seen in "SGAPP_SERVICE" and posts a summary
 * notification that opens AfficheList. It also covers the paged AfficheListTwo screen,
 * QStrOperate.getTimeState's relative times, and PushReceiver's notifications. AfficheList.list
 * and PushService.oldsize are static, so they carry over between tests and are reset in setUp.
 * Each test cancels the service's timer so polling does not run into the next test.
 */
package cn.lanmezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private Context app;
	private NotificationManager nm;
	private PushService service;

	@Before
	public void setUp() throws Exception {
		Stub.start();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AfficheList.list.clear();
		PushService.oldsize = 0;
	}

	@After
	public void tearDown() {
		if (service != null) {
			// Without this cancel, the timer would keep polling and its requests would land in a
			// later test's StubServer record.
			service.timer.cancel();
		}
	}

	/**
	 * The app treats a user as logged in by the presence of a number under "SGAPP"/"number".
	 */
	private void login() {
		app.getSharedPreferences("SGAPP", 0).edit().putString("number", DiaryTest.NUMBER).commit();
	}

	private static String text(View row, int id) {
		TextView tv = (TextView) row.findViewById(id);
		// A hidden TextView counts as empty, so a test can assert that a field is not shown by
		// comparing against "".
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	/** PushService as OpenReceiver starts it at boot. */
	private void boot() {
		// The boot broadcast makes OpenReceiver start PushService, and the intent it started is
		// used to create and run the service.
		new OpenReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = Robolectric.buildService(PushService.class, started).create().startCommand(0, 0).get();
	}

	@Test
	public void pollsNewMessagesIntoTheListAndNotifies() throws Exception {
		login();
		boot();
		// The server's two messages produce notification id 4, and 2 is stored as maxMessageId.
		Stub.waitFor(() -> shadowOf(nm).getNotification(4) != null);
		Notification n = shadowOf(nm).getNotification(4);
		assertEquals("您有2条新消息未读", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(DiaryTest.NUMBER, StubServer.calls.get("GetPushMessage").get("numid"));
		assertEquals("2", app.getSharedPreferences("SGAPP_SERVICE", 0).getString("maxMessageId", "0"));

		AfficheList list = Robolectric.buildActivity(AfficheList.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_aff);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("科目一考试安排", text(first, R.id.tv_title));
		assertEquals("本周六上午九点考试", text(first, R.id.tv_mes));
		assertEquals("", text(first, R.id.tv_system));
		assertEquals(QStrOperate.getTimeState("2026-12-14 09:00:00"), text(first, R.id.tv_time));
		// Only the second row shows the system tag; the first row hides it.
		assertEquals("[系统]", text(lv.getAdapter().getView(1, null, lv), R.id.tv_system));

		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// A message with id 3 stamped "now" is added. The next poll appends it as a third row,
		// shows a toast, displays its time as just now and advances maxMessageId to 3.
		StubServer.pushes.add(new String[] { "3", "新通知", "内容", "", now });
		Stub.waitFor(() -> lv.getAdapter().getCount() == 3 && ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您有新消息哟~"));
		assertEquals("刚刚", text(lv.getAdapter().getView(2, null, lv), R.id.tv_time));
		Stub.waitFor(() -> "3".equals(app.getSharedPreferences("SGAPP_SERVICE", 0).getString("maxMessageId", "0")));
	}

	@Test
	public void pollingOutlivesABadReplyAndEndsWithTheService() throws Exception {
		login();
		AtomicInteger asked = new AtomicInteger();
		// Until the normal server is restarted, every request is answered with a body the service
		// cannot use. Polling must survive this and notify once real replies return.
		HttpServer busy = Stub.replace(ex -> {
			byte[] body = "<string>busy</string>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
			asked.incrementAndGet();
		});
		boot();
		Stub.waitFor(() -> asked.get() > 0);
		Thread.sleep(300);
		busy.stop(0);
		Stub.start();
		Stub.waitFor(() -> shadowOf(nm).getNotification(4) != null);

		// After onDestroy and a short settling pause, the calls record is cleared. The next 3.3 s
		// must bring no GetPushMessage request, which shows that polling ended with the service.
		service.onDestroy();
		Thread.sleep(300);
		StubServer.calls.clear();
		Thread.sleep(3300);
		assertNull(StubServer.calls.get("GetPushMessage"));
	}

	@Test
	public void loggedOutPollResetsTheMessageId() throws Exception {
		// With no stored number, a poll resets maxMessageId from "5" to "0" and leaves the list
		// empty.
		app.getSharedPreferences("SGAPP_SERVICE", 0).edit().putString("maxMessageId", "5").commit();
		boot();
		Stub.waitFor(() -> "0".equals(app.getSharedPreferences("SGAPP_SERVICE", 0).getString("maxMessageId", "")));
		assertTrue(AfficheList.list.isEmpty());
	}

	@Test
	public void timeStateRanges() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// Each case sits one second or more past its boundary: under a minute, whole minutes,
		// whole hours, whole days. Older timestamps show their date, and one case compares only
		// the first ten characters.
		assertEquals("刚刚", QStrOperate.getTimeState(f.format(new Date(now - 20000))));
		assertEquals("5分钟前", QStrOperate.getTimeState(f.format(new Date(now - 5 * 60000 - 1000))));
		assertEquals("3小时前", QStrOperate.getTimeState(f.format(new Date(now - 3 * 3600000 - 1000))));
		assertEquals("2天前", QStrOperate.getTimeState(f.format(new Date(now - 2 * 86400000L - 1000))));
		assertEquals("2026-01-02", QStrOperate.getTimeState("2026-01-02 08:00:00").substring(0, 10));
		assertEquals("2025-01-02", QStrOperate.getTimeState("2025-01-02 08:00:00"));
	}

	@Test
	public void systemMessagesLoadPageByPage() throws Exception {
		login();
		// Ids 3 to 27 are added, with odd ids addressed to the logged-in number and even ids left
		// blank. Together with the server's two base messages this makes 27 visible rows. Id 28
		// belongs to another number and must never appear.
		for (int i = 3; i <= 27; i++) {
			StubServer.pushes.add(new String[] { "" + i, "消息" + i, "内容", i % 2 == 0 ? "" : DiaryTest.NUMBER, "2026-12-15 08:00:00" });
		}
		StubServer.pushes.add(new String[] { "28", "别人的", "内容", "440301198805126315", "2026-12-15 08:00:00" });
		CellStyleIndex main = Robolectric.buildActivity(CellStyleIndex.class).setup().get();
		((android.view.ViewGroup) main.findViewById(R.id.mainDiv)).getChildAt(1).performClick();
		AfficheListTwo page = Robolectric.buildActivity(AfficheListTwo.class, Stub.next(main)).setup().get();
		ListView lv = (ListView) page.findViewById(R.id.lv_aff);
		// The first page holds 20 rows, newest first, so id 27 is at the top.
		Stub.waitFor(() -> page.list.size() == 20);
		assertEquals(DiaryTest.NUMBER, StubServer.calls.get("GetPushMessageForPage").get("numid"));
		assertEquals("消息27", page.list.get(0).getTitle());
		// Adapter position 20, one past the loaded rows, is the footer that holds the load-more
		// button.
		View more = ((android.view.ViewGroup) lv.getAdapter().getView(20, null, lv)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// While the page loads the button takes no second tap, and its rows join the list on the main thread.
		assertFalse(more.isEnabled());
		// The test waits up to 500 × 20 ms for the background load to post work to the main
		// looper. The count of 20 that follows shows the rows are not added from the background
		// thread.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		assertEquals(20, page.list.size());
		Stub.waitFor(() -> page.list.size() == 27);
		// Rows 21 to 27 fill out the list, the oldest base message lands last, and the button is
		// hidden because nothing is left to load.
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("科目一考试安排", page.list.get(26).getTitle());
	}

	@Test
	public void noMessagesOrNoServerSaySo() throws Exception {
		login();
		StubServer.pushes.clear();
		Robolectric.buildActivity(AfficheListTwo.class).setup();
		Stub.waitFor(() -> "没有系统消息！".equals(ShadowToast.getTextOfLatestToast()));
		// Once the server is stopped, the failed request shows the network error toast instead of
		// the empty-list toast.
		StubServer.stop();
		Robolectric.buildActivity(AfficheListTwo.class).setup();
		Stub.waitFor(() -> "获取系统消息异常，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void broadcastNotifiesWithTheTitlesAndOpensTheFirst() throws Exception {
		ArrayList<PSCCompanyPushMessage> messages = new ArrayList<PSCCompanyPushMessage>();
		for (int i = 1; i <= 2; i++) {
			PSCCompanyPushMessage m = new PSCCompanyPushMessage();
			m.setId(i);
			m.setTitle("标题" + i);
			m.setContent("内容" + i);
			m.setAddTime("2026-12-1" + i + " 08:00:00");
			messages.add(m);
		}
		Intent broadcast = new Intent(app, PushReceiver.class).putExtra("receiverMsg", messages);
		// The broadcast carries the whole list. The notification counts the messages, joins their
		// titles as its text, and opens the first message.
		new PushReceiver().onReceive(app, broadcast);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您有2条新消息未读", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("标题1标题2", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		AfficheInfo info = Robolectric.buildActivity(AfficheInfo.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals("标题1", ((TextView) info.findViewById(R.id.affiche_title)).getText().toString());
		assertEquals("2026-12-11 08:00:00", ((TextView) info.findViewById(R.id.affiche_time)).getText().toString());

		// MessageList shows each message's title, time and content in its own row.
		MessageList list = Robolectric.buildActivity(MessageList.class,
				new Intent(app, MessageList.class).putExtra("receiverList", messages)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.list);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("标题2", text(row, R.id.affiche_title));
		assertEquals("2026-12-12 08:00:00", text(row, R.id.affiche_time));
		assertEquals("内容2", text(row, R.id.affiche_text));

		messages.remove(0);
		// A second broadcast posts a new notification under PushReceiver.flag that opens its own
		// first message. The earlier notification's intent still opens the first title, so each
		// notification keeps its own extras.
		new PushReceiver().onReceive(app, broadcast.putExtra("receiverMsg", messages));
		Intent tap = shadowOf(shadowOf(nm).getNotification(PushReceiver.flag).contentIntent).getSavedIntent();
		info = Robolectric.buildActivity(AfficheInfo.class, tap).setup().get();
		assertEquals("标题2", ((TextView) info.findViewById(R.id.affiche_title)).getText().toString());
		info = Robolectric.buildActivity(AfficheInfo.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals("标题1", ((TextView) info.findViewById(R.id.affiche_title)).getText().toString());
	}
}
