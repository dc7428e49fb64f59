/*
 * Screen for writing a new diary entry or editing one passed in the intent, with photos attached
 * from the gallery or the camera. init starts a background weather load and a thread that polls
 * the editor height. That polling shows the thumbnail strip when the keyboard is down and hides it
 * when it is up. toSaveDiary copies the text and the static mood, weather and list into the diary.
 * It then first gets a login number, then saves through DiaryUtils or hands off to UploadList.
 * Save results come back through handler, and finish reports isAdd, isload and the diary to the
 * caller.
 */
package cn.lanmezo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.lanmezo.bean.Diary;
import cn.lanmezo.bean.UploadFile;
import cn.lanmezo.service.SGAppService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DiaryEdit extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced on every init; the weather thread fills it and weatherHandler reads status1 from it
	 * only after a successful load.
	 */
	public static Weather wea;

	public SGAppService service;

	private Button btn_image, btn_mood;

	public LinearLayout choice_image_div;

	private EditText diary_text;

	/**
	 * Recreated empty by init and filled by addFile; when it has entries, saving goes through
	 * UploadList instead of DiaryUtils.
	 */
	public static List<UploadFile> list;

	public static String mood = "无感";

	public static String weather = "晴";

	private HorizontalScrollView sv;

	/**
	 * Null for a new entry until the first save creates it; set from the "diary" extra when
	 * editing.
	 */
	private Diary diary;

	/**
	 * Chooses DIARY_ADD or DIARY_UPDATE and the result code in finish; becomes false on an edit
	 * extra or after the first add result.
	 */
	public boolean isAdd = true;

	/**
	 * Set only when the server accepted a save or UploadList returned.
	 */
	public boolean isload = false; // 是否有修改

	public Handler weatherHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The loaded status replaces the static weather. On failure the default "晴" stays.
			case 1:
				weather = wea.status1;
				break;
			case 2:
				Toast.makeText(context, "天气加载失败，采用默认天气‘晴’", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes ADDDIARY_TRUE to UPDATEDIARY_ERROR are save results. The diary is always stored
			// locally, with isUpload 1 when the server accepted it and 0 otherwise. Only server
			// success sets isload. Login.LOGIN_TRUE runs the save again.
			switch (msg.what) {
			case Login.LOGIN_TRUE:
				toSaveDiary();
				break;
			case DiaryUtils.ADDDIARY_TRUE:
				toast(DiaryEdit.this, "保存日志成功！");
				// msg.obj carries the server id as text; a non-numeric value makes parseInt throw
				// before anything is stored.
				int id = Integer.parseInt(msg.obj.toString());
				diary.setDid(id);
				diary.setIsUpload(1);
				service.AddDiary(diary);
				isload = true;
				// 已经新增，再次保存时修改这篇日志
				isAdd = false;
				break;
			case DiaryUtils.ADDDIARY_FALSE:
			case DiaryUtils.ADDDIARY_ERROR:
				toast(DiaryEdit.this, "添加日志到服务器失败，本地添加成功！");
				diary.setIsUpload(0);
				service.AddDiary(diary);
				isAdd = false;
				break;
			case DiaryUtils.UPDATEDIARY_TRUE:
				toast(DiaryEdit.this, "修改日志成功！");
				diary.setIsUpload(1);
				service.UpdateDiary(diary);
				isload = true;
				break;
			case DiaryUtils.UPDATEDIARY_FALSE:
			case DiaryUtils.UPDATEDIARY_ERROR:
				toast(DiaryEdit.this, "服务器日志修改失败，本地日志修改成功！");
				diary.setIsUpload(0);
				service.UpdateDiary(diary);
				break;
			case Login.LOGIN_ERROR:
				toast(DiaryEdit.this, "登录失败，请检查网络是否连接！");
				break;
			case Login.LOGIN_FALSE:
				toast(DiaryEdit.this, "登录失败，无法保存日志！");
				break;
			}
			// Runs for every message code, including the login ones.
			cancelProgressBar();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.diaryedit);
		createTitle("编写日志", "返回", "保存", this, this);
		init();
	}

	/**
	 * service and wea must exist before loadwea starts its thread, and diary must be set before
	 * its text fills the editor.
	 */
	private void init() {
		service = new SGAppService(this);
		wea = new Weather();
		loadwea();
		Bundle bundle = getIntent().getExtras();

		if (bundle != null && bundle.getSerializable("diary") != null) {
			this.isAdd = false;
			this.setTitleText("修改日志");
			this.diary = ((Diary) bundle.getSerializable("diary"));
		}
		sv = (HorizontalScrollView) findViewById(R.id.choice_image_div_root);
		list = new ArrayList<UploadFile>();
		choice_image_div = (LinearLayout) findViewById(R.id.choice_image_div);

		diary_text = (EditText) findViewById(R.id.diary_text);
		btn_image = (Button) findViewById(R.id.choice_image);
		btn_mood = (Button) findViewById(R.id.mood);
		btn_image.setOnClickListener(this);
		btn_mood.setOnClickListener(this);
		if (!isAdd) {
			diary_text.setText(diary.getText());
		}
		// Started last so that sv and diary_text are already found when CheckKeyBoard first reads
		// them.
		checkInput.start();
	}

	@Override
	protected void onDestroy() {
		// The interrupt breaks the thread's wait(500) with InterruptedException, which ends its
		// loop.
		checkInput.interrupt();
		super.onDestroy();
	}

	/**
	 * The load runs off the main thread, and its outcome reaches weatherHandler as code 1 (loaded)
	 * or 2 (failed).
	 */
	public void loadwea() {
		new Thread() {
			@Override
			public void run() {
				wea.UpdateWeatherInfo("深圳", "0");
				if (wea.isLoaded) {
					weatherHandler.sendEmptyMessage(1);
				} else {
					weatherHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// 根据控件ID，进入指定页面
		switch (v.getId()) {
		case R.id.choice_image:
			choiceImage();
			break;
		case R.id.mood:
			// Started without a result request; toSaveDiary reads the static mood whatever value
			// it holds at save time.
			startActivity(new Intent(this, MoodActivity.class));
			break;
		case R.id.title_btn_left:
			this.finish();
			break;
		case R.id.title_btn_right:
			this.toSaveDiary();
			break;
		}
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// A new diary returns 58962 and an edit 23665 with the diary; both carry the isload flag,
		// as a diary added here is edited by the saves after the first.
		intent.putExtra("isload", isload);
		if (isAdd) {
			setResult(58962, intent);
		} else {
			intent.putExtra("diary", diary);
			setResult(23665, intent);
		}
		super.finish();
	}

	/**
	 * addTime and date are set only while empty, so an edit keeps its original values and only
	 * lastUpdateTime moves. For example, a first save at 10:00 sets all three to 10:00, and a
	 * resave at 10:05 changes only lastUpdateTime.
	 */
	private void toSaveDiary() {
		if (diary == null) {
			diary = new Diary();
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		if (diary.getAddTime() == null || diary.getAddTime().equals("")) {
			diary.setAddTime(date);
		}
		if (diary.getDate() == null || diary.getDate().equals("")) {
			diary.setDate(date);
		}
		diary.setMood(mood);
		diary.setLastUpdateTime(date);
		diary.setWeather(weather);
		String number = Login.getNumbers(this);
		// The mood, weather and dates already set stay on the diary; when LOGIN_TRUE arrives,
		// handler calls this method again and they are rewritten.
		if (number == null) {
			// 未登录时先校验号码，结果由 handler 处理
			Login.checkNumber(this, handler);
			return;
		}
		diary.setNumbers(number);

		// Empty text only shows a hint and saves nothing, with no message.
		if (diary_text.getText() == null
				|| diary_text.getText().toString().equals("")) {
			diary_text.setHint("请输入日志内容");
			return;
		}
		diary.setText(diary_text.getText().toString());
		// With pictures attached, saving is handed to UploadList (result 56895). Otherwise
		// DiaryUtils runs with DIARY_ADD for a new diary and DIARY_UPDATE for an edit.
		if (list.size() > 0) {
			Intent i = new Intent(this, UploadList.class);
			Bundle bun = new Bundle();
			bun.putSerializable("diary", diary);
			bun.putBoolean("isadd", isAdd);
			i.putExtras(bun);
			startActivityForResult(i, 56895);
		} else if (isAdd) {
			this.createProgressBar(this, "", "正在保存日志，请稍候...");
			new DiaryUtils(this, handler, diary, DiaryUtils.DIARY_ADD);
		} else if (!isAdd) {
			this.createProgressBar(this, "", "正在修改日志，请稍候...");
			new DiaryUtils(this, handler, diary, DiaryUtils.DIARY_UPDATE);
		}
	}

	/**
	 * 选择获取图片的方式
	 */
	protected void choiceImage() {
		// The gallery choice returns with request code 5000; the camera path goes through shoot
		// and returns with 8001.
		new AlertDialog.Builder(this).setTitle("请选择")
				.setPositiveButton("从相册中选取", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						/* 开启Pictures画面Type设定为image */
						intent.setType("image/*");
						/* 使用Intent.ACTION_GET_CONTENT这个Action */
						intent.setAction(Intent.ACTION_GET_CONTENT);
						/* 取得相片后返回本画面 */
						startActivityForResult(intent, 5000);
					}
				})
				.setNegativeButton("拍摄相片", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						shoot();
					}
				}).show();
	}

	/**
	 * bitmap_name is set by shoot and names the jpg that onActivityResult decodes and that
	 * showDialog passes to addFile.
	 */
	String bitmap_name = "";
	String bitmap_id = "";

	@SuppressLint("SdCardPath")
	private void shoot() {
		// Without mounted external storage nothing is captured and only a toast appears.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File("/sdcard/SGAPP");
			if (!file.exists()) {
				file.mkdir();
			}
			java.util.Date data = new java.util.Date();
			String time = data.getTime() + "";
			Random ran = new Random();

			// A millisecond time T and a random draw of 42 give "pic_T42"; the draw is 0 to 99998
			// with no padding.
			this.bitmap_name = "pic_" + time + ran.nextInt(99999);
			this.bitmap_id = time;
			File f = new File("/sdcard/SGAPP", bitmap_name + ".jpg");
			Uri uri = Uri.fromFile(f);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 保存在本地文件中
			// 拍下的图片存入到sdcard卡中
			startActivityForResult(intent, 8001);
		} else {
			Toast.makeText(this, "请插入存储卡！", Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 相册图片
		if (requestCode == 5000) {
			if (resultCode == Activity.RESULT_OK) {
				// The file path is read from the DATA column of the first row of the MediaStore
				// query and handed to addFile.
				Uri uri = data.getData();
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String filepath = cursor.getString(index);
				addFile(filepath);
			}
		} else if (requestCode == 8001) {// 拍摄照片
			if (resultCode == Activity.RESULT_OK) {
				try {
					// decodeFile returns null for an unreadable file, and the resulting exception
					// is caught here, so no dialog opens. A square photo takes the 800x480 branch.
					Bitmap photo = BitmapFactory.decodeFile("/sdcard/SGAPP/" + bitmap_name + ".jpg");
					int width = photo.getWidth();
					int height = photo.getHeight();
					if (width < height) {
						photo = sct.ht.common.tool.Util.zoomImage(this, photo, 480, 800, 4);// 竖放
					} else {
						photo = sct.ht.common.tool.Util.zoomImage(this, photo, 800, 480, 4);// 横放
					}
					String time = sct.ht.common.tool.Util.getTime();
					showDialog(time, photo);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else if (requestCode == 56895) {
			// 从上传页面返回
			this.diary_text.setText("");
			this.choice_image_div.removeAllViews();
			this.list.clear();
			isload = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 照片处理
	private Bitmap bit;

	/**
	 * The rotations and flips change only the preview; addFile later reads the unchanged jpg from
	 * disk.
	 */
	private void showDialog(String time, Bitmap bitmap) {
		View view = LayoutInflater.from(this).inflate(R.layout.baby_save_photo, null);
		final ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		this.bit = sct.ht.common.tool.Util.zoomImage(this, bitmap, width, 0, 1);
		LinearLayout layout_right90 = (LinearLayout) view.findViewById(R.id.layout_right90);
		LinearLayout layout_left90 = (LinearLayout) view.findViewById(R.id.layout_left90);
		LinearLayout layout_rlflip = (LinearLayout) view.findViewById(R.id.layout_rlflip);
		LinearLayout layout_udflip = (LinearLayout) view.findViewById(R.id.layout_udflip);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.layout_right90:
					bit = BabyPhotoUtils.setRotate(bit, 90);
					iv_photo.setImageBitmap(bit);
					break;
				case R.id.layout_left90:
					bit = BabyPhotoUtils.setRotate(bit, 270);
					iv_photo.setImageBitmap(bit);
					break;
				case R.id.layout_rlflip:
					bit = BabyPhotoUtils.fanzhuan(bit, 1);
					iv_photo.setImageBitmap(bit);
					break;
				case R.id.layout_udflip:
					bit = BabyPhotoUtils.fanzhuan(bit, 2);
					iv_photo.setImageBitmap(bit);
					break;
				}
			}
		};
		layout_right90.setOnClickListener(click);
		layout_left90.setOnClickListener(click);
		layout_rlflip.setOnClickListener(click);
		layout_udflip.setOnClickListener(click);
		iv_photo.setImageBitmap(bit);
		AlertDialog.Builder dl = new AlertDialog.Builder(this)
				.setTitle("操作")
				.setView(view)
				// 设置内容视图
				.setPositiveButton("再拍一张", new DialogInterface.OnClickListener() {
					@SuppressLint("SdCardPath")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// "再拍一张" attaches the current file and shoots again, "重拍" shoots again
						// without attaching, and "保存并返回" only attaches.
						String filepath = "/sdcard/SGAPP/" + bitmap_name + ".jpg";
						addFile(filepath);
						shoot();
					}
				})
				.setNeutralButton("重拍", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shoot();
					}
				})
				.setNegativeButton("保存并返回", new DialogInterface.OnClickListener() {
					@SuppressLint("SdCardPath")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String filepath = "/sdcard/SGAPP/" + bitmap_name + ".jpg";
						addFile(filepath);
					}
				});
		dl.show();
	}

	/**
	 * A path that does not exist is ignored silently. Otherwise the entry starts unuploaded at 0
	 * bytes, and the thumbnail is scaled to an 80 dp height inside a 100x100 layout.
	 */
	public void addFile(String path) {
		File file = new File(path);
		if (file.exists()) {

			// 将图片的路径保存起来
			UploadFile f = new UploadFile();
			f.setFilename(path);
			f.setFileSize(file.length());
			f.setResult(false);
			f.setUploadSize(0);
			list.add(f);
			// 在列表里显示出图片的略缩图
			ImageView view = new ImageView(this);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(100, 100);
			view.setLayoutParams(param);
			int height = sct.ht.common.tool.Util.dip2px(this, 80);
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			Bitmap bm = sct.ht.common.tool.Util.zoomImage(this, bitmap, 0, height, 2);
			view.setImageBitmap(bm);
			view.setPadding(5, 5, 5, 5);
			choice_image_div.addView(view);
			bitmap.recycle();
		}
	}

	/**
	 * Baseline editor height, taken as the first nonzero height read; while the view still
	 * measures 0, the baseline stays 0 and is retried on the next poll.
	 */
	private int noKeyboardHeight = 0;

	/**
	 * Message 1 shows the strip and adds 80 px of bottom padding so the text is not covered; 2
	 * hides it and removes the padding. The visibility checks make repeated messages no-ops.
	 */
	private Handler keyboardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (sv.getVisibility() == View.GONE) {
					diary_text.setPadding(0, 0, 0, 80);
					sv.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if (sv.getVisibility() == View.VISIBLE) {
					diary_text.setPadding(0, 0, 0, 0);
					sv.setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 1、检验键盘状态
	 *
	 * @return 0:键盘收回,1:键盘弹出,2:未变化
	 */
	private int CheckKeyBoard() {
		// With a baseline of 600, a height of 300 returns 1 and a height of 600 or more returns 0.
		// The two tests cover every pair of heights, so the result is 0 or 1.
		int height = this.diary_text.getHeight();
		if (noKeyboardHeight == 0) {
			noKeyboardHeight = height;
		}
		if (height >= noKeyboardHeight) {
			return 0;// 键盘收回
		} else if (noKeyboardHeight > height) {
			return 1;// 键盘弹出
		} else {
			return 2;// 状态未改变
		}
	}

	private CheckInputHidden checkInput = new CheckInputHidden();

	/**
	 * 2、设置一个线程定时检测键盘状态并发送状态改变消息
	 */
	private class CheckInputHidden extends Thread {
		/**
		 * Polls every 500 ms on a background thread and hands view changes to keyboardHandler.
		 * Keyboard down (0) shows the image strip; keyboard up (1) hides it. The loop ends when onDestroy
		 * interrupts the thread, or on any other exception.
		 */
		public void run() {
			try {
				while (true) {
					// 无论如何先把它睡着
					synchronized (this) {
						// Nothing here notifies this monitor, so the wait acts as a 500 ms sleep
						// that an interrupt can end.
						this.wait(500);
					}
					// getHeight is read from this background thread; only the view changes are
					// posted to the main thread through keyboardHandler.
					int value = CheckKeyBoard();
					if (value == 0) {
						keyboardHandler.sendEmptyMessage(1);
					} else if (value == 1) {
						keyboardHandler.sendEmptyMessage(2);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.run();
		}
	}
}
