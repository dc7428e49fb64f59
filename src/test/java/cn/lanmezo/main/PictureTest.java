/*
 * Robolectric tests for the diary's picture flow. They cover picking gallery and camera pictures
 * into DiaryEdit thumbnails, the rotate, flip and zoom helpers, and UploadList's chunked upload
 * with pausing, leaving and a refused chunk. They also cover DiaryInfo showing server and phone
 * pictures and opening the big picture view. setUp restarts the stub server, stores the user
 * number in the SGAPP preferences and mounts external storage, so each test starts with an empty
 * upload map. Upload tests queue AsyncTask work in a list and run each task on a thread they
 * control. Latches inside the stub server's upload map then stop the upload at a known point while
 * the main thread clicks.
 */
package cn.lanmezo.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.lanmezo.bean.Diary;
import cn.lanmezo.bean.UploadFile;
import cn.lanmezo.service.DBManager;
import cn.lanmezo.service.SGAppService;
import ht.image.MyImagePanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sct.ht.common.tool.Util;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {
	private Context app;
	private SGAppService service;

	/** The phone's media store: a picture's DATA column is the path it was given; a scanned file keeps its path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; query reads it on every
		 * call, so tests must set it before the activity resolves a content URI.
		 */
		static String path;

		public boolean onCreate() { return true; }
		/**
		 * Ignores the method name and returns a file URI for arg under EXTRA_STREAM.
		 */
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		/**
		 * Ignores the URI, projection and selection and always answers one row whose DATA is path,
		 * so every content URI resolves to the same picture file.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}
		public String getType(Uri uri) { return "image/png"; }
		/**
		 * Writes are accepted and dropped: insert gives no URI, and delete and update report zero
		 * rows.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		Stub.start();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("SGAPP", 0).edit().putString("number", DiaryTest.NUMBER).commit();
		service = new SGAppService(app);
		DBManager.query("select 1");
		// The static upload map is replaced by subclasses in holdFirstChunk and the refused-chunk
		// test, so it must be reset here or their blocking or throwing put would leak into the
		// next test.
		StubServer.uploads = new java.util.HashMap<String, java.io.ByteArrayOutputStream>();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Later tests write their pictures under /sdcard/SGAPP, which needs this folder on the
		// mounted storage.
		new File("/sdcard/SGAPP").mkdirs();
	}

	/**
	 * Writes a solid-colour w by h bitmap to file: JPEG when the name ends in .jpg, PNG otherwise.
	 * Quality is 90, which PNG ignores. It returns the same file so callers can chain getPath or
	 * toPath.
	 */
	static File picture(File file, int w, int h, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		out.close();
		return file;
	}

	private DiaryEdit edit() {
		// setup drives the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(DiaryEdit.class).setup().get();
	}

	@Test
	public void galleryAndCameraPicturesBecomeThumbnails() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Gallery.path = picture(File.createTempFile("gallery", ".png"), 300, 200, Color.BLUE).getPath();
		DiaryEdit edit = edit();
		LinearLayout thumbs = (LinearLayout) edit.findViewById(R.id.choice_image_div);
		edit.findViewById(R.id.choice_image).performClick();
		// The positive button is the gallery choice, as the GET_CONTENT intent asserted next
		// shows.
		Stub.dialog("请选择").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent pick = Stub.next(edit);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The returned content URI resolves through Gallery.query to Gallery.path, which gives the
		// first thumbnail.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(1, thumbs.getChildCount());

		edit.findViewById(R.id.choice_image).performClick();
		// The negative button is the camera choice.
		Stub.dialog("请选择").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent camera = Stub.next(edit);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written at the EXTRA_OUTPUT path before the result arrives, and the
		// result data is null. The activity must therefore find the photo through the path it
		// asked for, not through the result intent.
		picture(new File(output.getPath()), 200, 100, Color.GREEN);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		AlertDialog preview = Stub.dialog("操作");
		ImageView photo = (ImageView) shadowOf(preview).getView().findViewById(R.id.iv_photo);
		Bitmap before = ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap();
		// Turning by 90 degrees makes width and height trade places, which the two assertions
		// check against the bitmap shown before.
		shadowOf(preview).getView().findViewById(R.id.layout_right90).performClick();
		Bitmap turned = ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap();
		assertEquals(before.getWidth(), turned.getHeight());
		assertEquals(before.getHeight(), turned.getWidth());
		shadowOf(preview).getView().findViewById(R.id.layout_udflip).performClick();
		// The negative button keeps the turned and flipped picture. Adding the thumbnail happens
		// on posted work, hence the wait that follows.
		preview.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Stub.waitFor(() -> thumbs.getChildCount() == 2);
		// DiaryEdit.list is static; entry 1 is the camera picture, and it keeps the output path as
		// its file name.
		assertEquals(output.getPath(), DiaryEdit.list.get(1).getFilename());

		// A path with no file behind it is skipped, so the count stays at 2.
		edit.addFile("/sdcard/SGAPP/missing.jpg");
		assertEquals(2, thumbs.getChildCount());
	}

	@Test
	public void rotateAndFlipMovePixels() throws Exception {
		// 2 by 1 bitmap: red at x 0, blue at x 1. fanzhuan with 1 mirrors it sideways, so blue
		// lands at (0,0). Rotating 90 gives a 1 by 2 bitmap with red on top, and rotating 270 puts
		// blue on top.
		Bitmap b = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		b.setPixel(0, 0, Color.RED);
		b.setPixel(1, 0, Color.BLUE);
		assertEquals(Color.BLUE, BabyPhotoUtils.fanzhuan(b, 1).getPixel(0, 0));
		assertEquals(Color.RED, BabyPhotoUtils.setRotate(b, 90).getPixel(0, 0));
		assertEquals(Color.BLUE, BabyPhotoUtils.setRotate(b, 270).getPixel(0, 0));
		// 1 by 2 bitmap with green at the bottom; fanzhuan with 2 flips it top to bottom, so green
		// reaches (0,0).
		Bitmap tall = Bitmap.createBitmap(1, 2, Bitmap.Config.ARGB_8888);
		tall.setPixel(0, 1, Color.GREEN);
		assertEquals(Color.GREEN, BabyPhotoUtils.fanzhuan(tall, 2).getPixel(0, 0));
	}

	@Test
	public void zoomImageKeepsTheRatio() {
		// 400 by 200 source. Width 100 in mode 1 scales by 0.25 to 100 by 50. Height 100 in mode 2
		// scales by 0.5 to 200 wide. A 100 by 100 box in mode 4 is limited by the width, so it is
		// also 100 by 50.
		Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		Bitmap width = Util.zoomImage(app, b, 100, 0, 1);
		assertEquals(100, width.getWidth());
		assertEquals(50, width.getHeight());
		Bitmap height = Util.zoomImage(app, b, 0, 100, 2);
		assertEquals(200, height.getWidth());
		Bitmap fit = Util.zoomImage(app, b, 100, 100, 4);
		assertEquals(100, fit.getWidth());
		assertEquals(50, fit.getHeight());
	}

	/** The server counts down arrived when a file's first chunk comes, and answers it once release opens. */
	private static void holdFirstChunk(CountDownLatch arrived, CountDownLatch release) {
		// put runs on the stub server's thread, so blocking here stalls the app's upload
		// mid-request. Once release is at zero, later puts pass straight through.
		StubServer.uploads = new java.util.HashMap<String, java.io.ByteArrayOutputStream>() {
			public java.io.ByteArrayOutputStream put(String name, java.io.ByteArrayOutputStream chunks) {
				arrived.countDown();
				// The 10-second bound keeps a test that never releases from hanging; an
				// interruption is swallowed and the put goes ahead.
				try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
				return super.put(name, chunks);
			}
		};
	}

	/** DiaryEdit with these pictures saved: UploadList as DiaryEdit starts it. */
	private UploadList upload(File... files) throws Exception {
		DiaryEdit edit = edit();
		for (File f : files) {
			edit.addFile(f.getPath());
		}
		((EditText) edit.findViewById(R.id.diary_text)).setText("带图片的日志");
		// The title's right button saves and must start UploadList; the assertion below fails if
		// it starts anything else.
		edit.findViewById(R.id.title_btn_right).performClick();
		Intent intent = Stub.next(edit);
		assertEquals(UploadList.class.getName(), intent.getComponent().getClassName());
		// UploadList is built from the very intent DiaryEdit sent, so it receives whatever extras
		// DiaryEdit attached.
		return Robolectric.buildActivity(UploadList.class, intent).setup().get();
	}

	@Test
	public void uploadsInChunksPausesAndSavesTheDiary() throws Exception {
		// Random pixels from a fixed seed compress poorly, so the PNG is large and identical on
		// every run; the assertion below keeps it above 20480 bytes.
		Bitmap noise = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		java.util.Random random = new java.util.Random(1);
		for (int i = 0; i < 80 * 80; i++) {
			noise.setPixel(i % 80, i / 80, random.nextInt());
		}
		File big = new File("/sdcard/SGAPP/big.png");
		FileOutputStream out = new FileOutputStream(big);
		noise.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		byte[] data = Files.readAllBytes(big.toPath());
		assertTrue(data.length > 20480);
		List<Runnable> tasks = new ArrayList<>();
		// AsyncTasks are queued in tasks, not run; each remove(0) takes the oldest one submitted.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// The server holds the first chunk until the pause is chosen, so the pause falls inside the picture.
		CountDownLatch first = new CountDownLatch(1), paused = new CountDownLatch(1);
		holdFirstChunk(first, paused);
		UploadList upload = upload(big);
		TextView button = (TextView) upload.findViewById(R.id.btn_upload);
		button.performClick();
		// The upload task runs on its own thread so the main thread stays free to click while the
		// server holds the first chunk.
		Thread worker = new Thread(tasks.remove(0));
		worker.start();
		first.await(10, TimeUnit.SECONDS);
		// The second click on the same button asks to pause; its confirm dialog's positive button
		// agrees.
		button.performClick();
		Stub.dialog("温馨提示").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stub.waitFor(() -> "继续上传".equals(button.getText().toString()));
		// Leaving while paused asks first, as leaving during the upload does.
		upload.findViewById(R.id.title_btn_left).performClick();
		Stub.dialog("温馨提示").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(!upload.isFinishing());
		// Only after the pause is chosen and leaving is refused does the server answer the first
		// chunk. The worker then finishes, and the empty wait idles the main looper once so its
		// posted results run.
		paused.countDown();
		worker.join();
		Stub.waitFor(() -> true);
		// One file entry and no diary yet: the pause stopped the upload before the diary was sent.
		assertEquals(1, StubServer.uploads.size());
		assertTrue(StubServer.diaries.isEmpty() && !upload.isFinishing());

		// Pressing again resumes with a freshly queued task, which runs to the end here.
		button.performClick();
		worker = new Thread(tasks.remove(0));
		worker.start();
		worker.join();
		Stub.waitFor(upload::isFinishing);
		assertEquals(1, StubServer.diaries.size());
		// Field 4 of the sent diary is a comma-terminated list of server names; its first entry
		// names the uploaded file.
		String name = StubServer.diaries.get(0)[4].split(",")[0];
		byte[] sent = StubServer.uploads.get(name).toByteArray();
		// The bytes the server stitched together across the pause must equal the original file
		// exactly.
		assertArrayEquals(data, sent);
		assertEquals(name + ",", StubServer.diaries.get(0)[4]);
		assertEquals(1, service.queryDiary(1, 10).size());
		// The phone copy stores the server name and is marked uploaded with 1.
		Diary local = service.queryDiary(1, 10).get(0);
		assertEquals(name + ",", local.getImages());
		assertEquals(1, local.getIsUpload());
		// UploadList reports completion to its caller through the isdone extra.
		assertTrue(shadowOf(upload).getResultIntent().getBooleanExtra("isdone", false));
	}

	@Test
	public void progressRowsAndLeavingMidwaySavesLocally() throws Exception {
		File f = picture(new File("/sdcard/SGAPP/row.png"), 50, 50, Color.RED);
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		CountDownLatch sending = new CountDownLatch(1), left = new CountDownLatch(1);
		holdFirstChunk(sending, left);
		UploadList upload = upload(f);
		upload.findViewById(R.id.btn_upload).performClick();
		Thread worker = new Thread(tasks.remove(0));
		worker.start();
		sending.await(10, TimeUnit.SECONDS);
		// The picture is a single chunk: leaving while it is on its way keeps the diary on the phone only.
		upload.findViewById(R.id.btn_close).performClick();
		// The positive button of the leave dialog confirms leaving.
		Stub.dialog("温馨提示").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stub.waitFor(upload::isFinishing);
		// The server is released only after the screen has finished, so the chunk's answer arrives
		// at a closed activity.
		left.countDown();
		worker.join();
		// Idle, pause for late background work, then idle again, so anything the worker posts
		// after its task ends has run before the checks.
		Stub.waitFor(() -> true);
		Thread.sleep(300);
		Stub.waitFor(() -> true);
		assertEquals(1, service.queryDiary(1, 10).size());
		// The diary keeps the phone path, not a server name, because no upload completed.
		assertEquals(f.getPath() + ",", service.queryDiary(1, 10).get(0).getImages());
		assertTrue(StubServer.diaries.isEmpty() && !StubServer.calls.containsKey("AddDiary"));

		ListView lv = (ListView) upload.findViewById(R.id.lv_file);
		UploadFile file = DiaryEdit.list.get(0);
		// 25600 of 102400 bytes gives 25 percent. Zero shows the waiting label, and equal sizes
		// show the done label. Each getView with a null convertView builds a fresh row, so it
		// reads the new sizes.
		file.setFileSize(102400);
		file.setUploadSize(25600);
		assertEquals("已完成：25%", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_pro)).getText().toString());
		file.setUploadSize(0);
		assertEquals("等待上传", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_pro)).getText().toString());
		file.setUploadSize(102400);
		assertEquals("上传完成", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_pro)).getText().toString());
	}

	@Test
	public void aRefusedChunkSavesNothingAndLeavingUpdatesAnEditedDiary() throws Exception {
		File f = picture(new File("/sdcard/SGAPP/refused.png"), 50, 50, Color.RED);
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// Every chunk put throws, so the server refuses the first chunk.
		StubServer.uploads = new java.util.HashMap<String, java.io.ByteArrayOutputStream>() {
			public java.io.ByteArrayOutputStream put(String name, java.io.ByteArrayOutputStream chunks) {
				throw new IllegalStateException("disk full");
			}
		};
		UploadList upload = upload(f);
		upload.findViewById(R.id.btn_upload).performClick();
		// The task runs on the test thread, so it has ended before the checks.
		tasks.remove(0).run();
		Stub.waitFor(() -> true);
		// After the refusal the upload button is visible again, there is no progress bar, and the
		// screen stays open.
		assertEquals(android.view.View.VISIBLE, upload.findViewById(R.id.btn_upload).getVisibility());
		assertTrue(upload.pBar == null && !upload.isFinishing());

		service.AddDiary(DiaryTest.diary(1, "原来的", "2026-12-10 08:00:00", 1));
		// DiaryEdit opened with an existing diary edits that row instead of making a new one.
		Intent intent = new Intent(app, DiaryEdit.class).putExtra("diary", service.queryDiary(1, 10).get(0));
		DiaryEdit edit = Robolectric.buildActivity(DiaryEdit.class, intent).setup().get();
		edit.addFile(f.getPath());
		((EditText) edit.findViewById(R.id.diary_text)).setText("改过的");
		edit.findViewById(R.id.title_btn_right).performClick();
		UploadList leaving = Robolectric.buildActivity(UploadList.class, Stub.next(edit)).setup().get();
		leaving.findViewById(R.id.btn_close).performClick();
		Stub.dialog("温馨提示").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stub.waitFor(leaving::isFinishing);
		List<Diary> rows = service.queryDiary(1, 10);
		// Leaving the upload screen saves the edit locally: still one row, with the new text,
		// marked not uploaded.
		assertEquals(1, rows.size());
		assertEquals("改过的", rows.get(0).getText());
		assertEquals(0, rows.get(0).getIsUpload());
	}

	@Test
	public void diaryPicturesFromServerAndPhoneOpenTheBigPicture() throws Exception {
		java.io.ByteArrayOutputStream served = new java.io.ByteArrayOutputStream();
		served.write(Files.readAllBytes(picture(File.createTempFile("server", ".png"), 120, 80, Color.RED).toPath()));
		// The stub server serves a red 120 by 80 PNG as upload/server.png.
		StubServer.uploads.put("upload/server.png", served);
		File local = picture(new File("/sdcard/SGAPP/local.png"), 60, 40, Color.BLUE);
		// Removing any cached copy forces the first DiaryInfo to download the server picture.
		new File(Environment.getExternalStorageDirectory(), "SGAPP/server.png").delete();
		Diary d = DiaryTest.diary(3, "有图", "2026-12-15 09:00:00", 1);
		d.setImages("upload/server.png," + local.getPath() + ",");
		Intent intent = new Intent(app, DiaryInfo.class).putExtra("diary", d);
		DiaryInfo info = Robolectric.buildActivity(DiaryInfo.class, intent).setup().get();
		LinearLayout images = (LinearLayout) info.findViewById(R.id.layout_images);
		// The server picture arrives asynchronously, hence waiting for the second child.
		Stub.waitFor(() -> images.getChildCount() == 2);
		// The download is kept under SGAPP with the last part of the server name.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "SGAPP/server.png").exists());

		StubServer.uploads.clear();
		// With the server emptied, a second DiaryInfo still shows both pictures at once, from the
		// file cached on the phone.
		DiaryInfo again = Robolectric.buildActivity(DiaryInfo.class, intent).setup().get();
		assertEquals(2, ((LinearLayout) again.findViewById(R.id.layout_images)).getChildCount());

		// Child 0 opens the blue phone picture, as the pixel checks show.
		images.getChildAt(0).performClick();
		ShowBigImage big = Robolectric.buildActivity(ShowBigImage.class, Stub.next(info)).setup().get();
		MyImagePanel panel = (MyImagePanel) big.findViewById(R.id.myImagePanel1);
		// BabyPhotoUtils.bitmap is the static bitmap the big picture screen shows.
		assertEquals(Color.BLUE, BabyPhotoUtils.bitmap.getPixel(0, 0));
		Bitmap screen = draw(panel);
		int w = panel.getWidth(), h = panel.getHeight();
		assertEquals(Color.BLUE, screen.getPixel(w / 2, h / 2));
		touch(panel, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
		// Dragging down by a whole panel height moves the picture off the centre pixel.
		touch(panel, MotionEvent.ACTION_MOVE, w / 2f, h / 2f + h);
		touch(panel, MotionEvent.ACTION_UP, w / 2f, h / 2f + h);
		assertTrue(draw(panel).getPixel(w / 2, h / 2) != Color.BLUE);
	}

	static Bitmap draw(android.view.View panel) {
		// createBitmap rejects a zero size, so the panel must already be laid out.
		Bitmap screen = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(screen));
		return screen;
	}

	/**
	 * xy holds x,y pairs, one per pointer, with pointer ids 0 to n-1. Times and meta state are 0
	 * and precision is 1, which is enough for the panel's touch handling.
	 */
	static void touch(android.view.View panel, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
