/*
 * Drives the diary screens end to end under Robolectric against the stub server. Each test starts
 * the stub, logs in by writing NUMBER into the SGAPP preferences, and builds each screen from the
 * intent the previous screen started, as Stub.next returns it. The tests cover list order, the
 * first fetch and sync merging, writing and re-saving with mood and weather, offline saving, the
 * login prompts, the editor's keyboard thread, the schema upgrade, the info page and date text.
 */
package cn.lanmezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;

import cn.lanmezo.bean.Diary;
import cn.lanmezo.service.DBHelper;
import cn.lanmezo.service.SGAppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
	static final String NUMBER = "11010119900307803X";
	private Context app;
	private SGAppService service;

	@Before
	public void setUp() throws Exception {
		Stub.start();
		app = RuntimeEnvironment.getApplication();
		// A stored number makes the screens treat the user as logged in; tests remove it to get
		// the login prompt.
		app.getSharedPreferences("SGAPP", 0).edit().putString("number", NUMBER).commit();
		service = new SGAppService(app);
		// DBManager keeps its last database open across tests; this reopens it on this test's file.
		cn.lanmezo.service.DBManager.query("select 1");
		// The editor's mood and weather are static, so each test starts from these known values;
		// edit() relies on the weather being 晴 here.
		DiaryEdit.mood = "无感";
		DiaryEdit.weather = "晴";
	}

	/**
	 * Builds an unsaved diary; one time serves as add, date and last-update time, so addTime alone
	 * decides the list order.
	 */
	static Diary diary(int did, String text, String addTime, int isUpload) {
		Diary d = new Diary();
		d.setDid(did);
		d.setText(text);
		d.setAddTime(addTime);
		d.setDate(addTime);
		d.setLastUpdateTime(addTime);
		d.setWeather("多云");
		d.setMood("偷乐");
		d.setNumbers(NUMBER);
		d.setIsUpload(isUpload);
		return d;
	}

	/**
	 * Adds one row to the stub server's diary list: index 0 is the server id and index 6 the text,
	 * which tests later read or change.
	 */
	private void serverDiary(String id, String text) {
		StubServer.diaries.add(new String[] { id, NUMBER, "晴", "狂喜", "", "2026-12-10 08:00:00", text,
				"2026-12-10 08:00:00", "", "2026-12-10 08:00:00" });
	}

	/**
	 * Builds the adapter's view for row i and reads its text, the same view the list would show.
	 */
	private String row(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_text)).getText().toString();
	}

	/**
	 * Diaries added out of date order come back newest first with no server call, and a tapped row
	 * opens DiaryInfo on that diary.
	 */
	@Test
	public void listsLocalDiariesNewestFirst() throws Exception {
		service.AddDiary(diary(0, "第一天", "2026-12-01 08:00:00", 0));
		service.AddDiary(diary(0, "第三天", "2026-12-03 08:00:00", 0));
		service.AddDiary(diary(0, "第二天", "2026-12-02 08:00:00", 0));
		CellStyleIndex main = Robolectric.buildActivity(CellStyleIndex.class).setup().get();
		((android.view.ViewGroup) main.findViewById(R.id.mainDiv)).getChildAt(0).performClick();
		DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class, Stub.next(main)).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.lv_diary);
		// The list fills after setup, so the test waits for the rows instead of reading them at
		// once.
		Stub.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("第三天", row(lv, 0));
		assertEquals("第二天", row(lv, 1));
		assertEquals("第一天", row(lv, 2));
		// Local diaries exist, so the list must not have asked the server for any.
		assertTrue(StubServer.calls.isEmpty());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.layout_main).performClick();
		Intent open = Stub.next(activity);
		assertEquals("第三天", ((Diary) open.getSerializableExtra("diary")).getText());
		DiaryInfo info = Robolectric.buildActivity(DiaryInfo.class, open).setup().get();
		assertEquals("第三天", ((TextView) info.findViewById(R.id.tv_text)).getText().toString());

		// The reload that a sync or a login runs changes the rows on the main thread only, telling the list each time.
		service.AddDiary(diary(0, "第四天", "2026-12-04 08:00:00", 0));
		activity.getClientData();
		// Gives a background reload time to change the data; rows changed off the main thread
		// would leave the ListView's count behind the adapter's.
		Thread.sleep(300);
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		Stub.waitFor(() -> lv.getCount() == 4);
		assertEquals("第四天", row(lv, 0));
	}

	/**
	 * An empty local store pulls the server's diaries, and a later sync updates the fetched diary
	 * by its server id instead of adding a copy, while it adds the new one.
	 */
	@Test
	public void fetchesFromServerWhenNoneLocallyAndSyncMergesById() throws Exception {
		serverDiary("1", "服务器日志");
		DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.lv_diary);
		Stub.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("服务器日志", row(lv, 0));
		assertEquals(1, service.queryDiary(1, 100).get(0).getDid());

		// Changes the server text of the diary already fetched, so the sync must overwrite the
		// local row.
		StubServer.diaries.get(0)[6] = "服务器上改过";
		serverDiary("2", "另一篇");
		activity.findViewById(R.id.title_btn_left).performClick();
		// pBar null means the sync's progress bar is gone, so the whole sync has finished and not
		// just the inserts.
		Stub.waitFor(() -> service.queryDiary(1, 100).size() == 2 && activity.pBar == null);
		List<Diary> local = service.queryDiary(1, 100);
		for (Diary d : local) {
			assertEquals(d.getDid() == 1 ? "服务器上改过" : "另一篇", d.getText());
			assertEquals(1, d.getIsUpload());
		}
	}

	@Test
	public void loggedOutListAsksForLogin() throws Exception {
		app.getSharedPreferences("SGAPP", 0).edit().remove("number").commit();
		Robolectric.buildActivity(DiaryActivity.class).setup();
		Stub.dialog("请输入身份证号码");
	}

	/**
	 * Builds the editor and waits until its weather load has reached the stub, failed with a
	 * toast, or changed the weather from the 晴 set in setUp, so tests don't race that load.
	 */
	private DiaryEdit edit(Intent intent) throws Exception {
		DiaryEdit edit = Robolectric.buildActivity(DiaryEdit.class, intent).setup().get();
		Stub.waitFor(() -> StubServer.calls.containsKey("weather.xml") || ShadowToast.getLatestToast() != null
				|| !"晴".equals(DiaryEdit.weather));
		return edit;
	}

	/**
	 * Full write path: open the editor from the list, take the weather from the stub, pick a mood,
	 * save, then save again and go back.
	 */
	@Test
	public void writesADiaryWithMoodAndWeather() throws Exception {
		DiaryActivity list = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		list.findViewById(R.id.btn_liuyan).performClick();
		Intent intent = Stub.next(list);
		DiaryEdit edit = edit(intent);
		Stub.waitFor(() -> "多云".equals(DiaryEdit.weather));
		edit.findViewById(R.id.mood).performClick();
		MoodActivity mood = Robolectric.buildActivity(MoodActivity.class, Stub.next(edit)).setup().get();
		mood.findViewById(R.id.Button01).performClick();
		// Choosing a mood closes the picker at once; the save below shows that the editor takes
		// the new value from the static field.
		assertTrue(mood.isFinishing());

		((EditText) edit.findViewById(R.id.diary_text)).setText("今天练了倒车入库");
		// Written at 18:xx local time, which a 12-hour clock would store as 06:xx.
		TimeZone zone = TimeZone.getDefault();
		// Picks the offset that makes local time 18:xx: at 10:xx UTC it is (30 − 10) % 24 − 12 =
		// +8, giving 18:xx, and at 00:xx UTC it is 6 − 12 = −6, again 18:xx.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((30 - LocalTime.now(ZoneOffset.UTC).getHour()) % 24 - 12)));
		// Made while the shifted zone is the default, so it reads addTime in the zone the save
		// wrote it in.
		SimpleDateFormat clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		edit.findViewById(R.id.title_btn_right).performClick();
		// Restored right after the click, so the check below holds only if the save takes its time
		// during the click itself.
		TimeZone.setDefault(zone);
		Stub.waitFor(() -> service.queryDiary(1, 10).size() == 1);
		Diary saved = service.queryDiary(1, 10).get(0);
		// A 12-hour format would store 06:xx and miss by twelve hours; being within a minute shows
		// that HH was used.
		assertTrue(Math.abs(clock.parse(saved.getAddTime()).getTime() - System.currentTimeMillis()) < 60000);
		assertEquals("今天练了倒车入库", saved.getText());
		assertEquals("狂喜", saved.getMood());
		assertEquals("多云", saved.getWeather());
		assertEquals(1, saved.getIsUpload());
		// The saved did must equal the stub's row count, which points at the newest server row,
		// and that row holds the text.
		assertEquals(StubServer.diaries.size(), saved.getDid());
		assertEquals("今天练了倒车入库", StubServer.diaries.get(saved.getDid() - 1)[6]);

		// Saved again after more writing: the same diary changes, here and on the server.
		((EditText) edit.findViewById(R.id.diary_text)).setText("今天练了倒车入库和侧方停车");
		edit.findViewById(R.id.title_btn_right).performClick();
		Stub.waitFor(() -> "今天练了倒车入库和侧方停车".equals(service.queryDiary(1, 10).get(0).getText()));
		// Still one diary in both places: the second save updated the diary rather than inserting
		// another.
		assertEquals(1, service.queryDiary(1, 10).size());
		assertEquals(1, StubServer.diaries.size());
		assertEquals("今天练了倒车入库和侧方停车", StubServer.diaries.get(0)[6]);
		edit.findViewById(R.id.title_btn_left).performClick();
		// Going back after saving sets isload true in the result.
		assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("isload", false));
	}

	/**
	 * Counts the live threads of the editor's CheckInputHidden class, matched by the class-name
	 * suffix.
	 */
	private static long polling() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().endsWith("DiaryEdit$CheckInputHidden")).count();
	}

	/**
	 * Each open editor starts one such thread, and destroying the editor must end it; the count is
	 * compared with its starting value, so threads left by other tests don't matter.
	 */
	@Test
	public void closedEditorStopsWatchingTheKeyboard() throws Exception {
		long before = polling();
		ActivityController<DiaryEdit> editor = Robolectric.buildActivity(DiaryEdit.class).setup();
		assertEquals(before + 1, polling());
		editor.pause().stop().destroy();
		// The thread may need a moment to notice and exit, so the test waits instead of asserting
		// at once.
		Stub.waitFor(() -> polling() == before);
	}

	/**
	 * Running the upgrade from 3 to 4 on a database that already holds a diary must leave that
	 * diary readable.
	 */
	@Test
	public void schemaUpgradeKeepsTheDiaries() throws Exception {
		service.AddDiary(diary(0, "升级前", "2026-12-01 08:00:00", 1));
		DBHelper helper = new DBHelper(app);
		helper.onUpgrade(helper.getWritableDatabase(), 3, 4);
		helper.close();
		assertEquals("升级前", service.queryDiary(1, 10).get(0).getText());
	}

	/**
	 * With the stub stopped, the editor falls back to 晴 with a toast, and a save stays local with
	 * isUpload 0.
	 */
	@Test
	public void serverDownKeepsTheDiaryLocallyWithDefaultWeather() throws Exception {
		StubServer.stop();
		DiaryEdit edit = edit(new Intent(app, DiaryEdit.class));
		Stub.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("天气加载失败，采用默认天气‘晴’", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.diary_text)).setText("离线写的");
		edit.findViewById(R.id.title_btn_right).performClick();
		Stub.waitFor(() -> service.queryDiary(1, 10).size() == 1);
		assertEquals(0, service.queryDiary(1, 10).get(0).getIsUpload());
		assertEquals("晴", service.queryDiary(1, 10).get(0).getWeather());
	}

	/**
	 * An empty save only shows the hint, and a logged-out save shows the login prompt; neither
	 * stores anything locally or on the server.
	 */
	@Test
	public void emptyTextOrLoggedOutSavesNothing() throws Exception {
		DiaryEdit edit = edit(new Intent(app, DiaryEdit.class));
		EditText text = (EditText) edit.findViewById(R.id.diary_text);
		edit.findViewById(R.id.title_btn_right).performClick();
		assertEquals("请输入日志内容", text.getHint().toString());

		app.getSharedPreferences("SGAPP", 0).edit().remove("number").commit();
		text.setText("没登录");
		edit.findViewById(R.id.title_btn_right).performClick();
		Stub.dialog("请输入身份证号码");
		assertTrue(service.queryDiary(1, 10).isEmpty());
		assertTrue(StubServer.diaries.isEmpty());
	}

	/**
	 * Opens the info page on a diary passed as the "diary" extra, as the list does.
	 */
	private DiaryInfo info(Diary d) {
		Intent intent = new Intent(app, DiaryInfo.class);
		intent.putExtra("diary", d);
		return Robolectric.buildActivity(DiaryInfo.class, intent).setup().get();
	}

	/**
	 * Opening the editor from a diary's page and saving changes both the local row and the
	 * server's, and the page shows the new text once it is handed the editor's result.
	 */
	@Test
	public void editsADiaryFromItsPage() throws Exception {
		serverDiary("1", "原来的");
		Diary d = diary(1, "原来的", "2026-12-10 08:00:00", 1);
		service.AddDiary(d);
		// Read back so the diary carries the local id the database gave it, as a row from the list
		// would.
		d = service.queryDiary(1, 10).get(0);
		DiaryInfo info = info(d);
		info.findViewById(R.id.title_btn_right).performClick();
		Intent intent = Stub.next(info);
		DiaryEdit edit = edit(intent);
		((EditText) edit.findViewById(R.id.diary_text)).setText("改过的");
		edit.findViewById(R.id.title_btn_right).performClick();
		Stub.waitFor(() -> "改过的".equals(service.queryDiary(1, 10).get(0).getText()));
		assertEquals("改过的", StubServer.diaries.get(0)[6]);

		edit.findViewById(R.id.title_btn_left).performClick();
		// Robolectric doesn't pass results between separately built activities, so the editor's
		// result is handed to the page by hand.
		shadowOf(info).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("改过的", ((TextView) info.findViewById(R.id.tv_text)).getText().toString());
	}

	/**
	 * An unsent diary's page shows its fields with their labels and offers 同步 instead of 返回; after
	 * a tap the diary is on the server and marked uploaded.
	 */
	@Test
	public void readsADiaryAndSyncsItWhenUnsent() throws Exception {
		// The slashes in this time check that the page still reads the date from that form.
		service.AddDiary(diary(0, "还没同步", "2026/12/15 09:30:00", 0));
		DiaryInfo info = info(service.queryDiary(1, 10).get(0));
		assertEquals("还没同步", ((TextView) info.findViewById(R.id.tv_text)).getText().toString());
		assertEquals("天气：多云", ((TextView) info.findViewById(R.id.tv_tianqi)).getText().toString());
		assertEquals("心情：偷乐", ((TextView) info.findViewById(R.id.tv_xinqing)).getText().toString());
		assertEquals("2026年12月15日　星期二", ((TextView) info.findViewById(R.id.tv_date)).getText().toString());
		ImageView weather = (ImageView) info.findViewById(R.id.iv_weather);
		// Checks the icon chosen for 多云 by its resource id.
		assertEquals(R.drawable.icon_wu, shadowOf(weather.getDrawable()).getCreatedFromResId());

		Button left = (Button) info.findViewById(R.id.title_btn_left);
		assertEquals("同步", left.getText().toString());
		left.performClick();
		// The button turns back to 返回 once the sync is done, which marks the end of the upload.
		Stub.waitFor(() -> "返回".equals(left.getText().toString()));
		assertEquals("还没同步", StubServer.diaries.get(0)[6]);
		assertEquals(1, service.queryDiary(1, 10).get(0).getIsUpload());
	}

	/**
	 * Both date forms parse in the default zone, and the full form keeps its time: 13 hours after
	 * the date alone.
	 */
	@Test
	public void dateTextReadsBothFormats() {
		java.util.Date day = sct.ht.common.tool.Util.ConvertStringToDate("2026-03-01");
		assertEquals(2026, sct.ht.common.tool.Util.getYear(day));
		assertEquals(3, sct.ht.common.tool.Util.getMonth(day));
		assertEquals(1, sct.ht.common.tool.Util.getDate(day));
		// 2026-03-01 is a Sunday, index 0 of the week names.
		assertEquals("星期日", sct.ht.common.tool.Util.getStringInWeek(day));
		assertEquals(day.getTime() + 13 * 3600000L,
				sct.ht.common.tool.Util.ConvertStringToDate("2026-03-01 13:00:00").getTime());
	}
}
