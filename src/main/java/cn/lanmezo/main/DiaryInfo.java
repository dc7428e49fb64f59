/*
 * Shows one diary entry passed in as the serializable "diary" extra, and lets the user sync it to
 * the server or open it for editing. init() fills the text, weather, mood, date and image views
 * from the current diary, and runs again after an edit returns. Syncing goes through btnClick().
 * Entries whose images still include local "sdcard" paths go to the upload screen first. Others
 * are sent straight through DiaryUtils, whose background results, like login results, come back to
 * handler, which persists success through SGAppService.
 */
package cn.lanmezo.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanmezo.bean.Diary;
import cn.lanmezo.bean.UploadFile;
import cn.lanmezo.service.SGAppService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import sct.ht.common.tool.AsyncImageLoader;
import sct.ht.common.tool.Util;

/**
 * 日志详情
 */
public class DiaryInfo extends BaseActivity implements View.OnClickListener{
	/**
	 * init() empties this container and refills it with one ImageView per shown image; image()
	 * appends to it, so init() must assign it first.
	 */
	private LinearLayout layout_images;

	/**
	 * Replaced on every downloadImage call, so only the most recent loader is held.
	 */
	AsyncImageLoader loader;
	/**
	 * The entry on display: replaced by the edited copy in onActivityResult, and changed in place
	 * when a sync succeeds.
	 */
	private Diary diary;
	/**
	 * SGAPP service
	 */
	public SGAppService service;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_info);
		createTitle("查看日志", "返回", "修改", this, this);
		
		// getExtras() is dereferenced directly, so this activity must be started with a Bundle
		// holding "diary".
		diary = (Diary)getIntent().getExtras().getSerializable("diary");
		
		service = new SGAppService(context);
		
		init();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.title_btn_left:
		{
			// isUpload 0 means not yet synced; init() then labels this button "同步", so the same
			// button either syncs or leaves.
			if (diary.getIsUpload() == 0)
			{
				btnClick();
			}
			else 
			{
				finish();
			}
		}
		break;
		case R.id.title_btn_right:
		{
			Intent intent = new Intent(DiaryInfo.this,DiaryEdit.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("diary", diary);
			intent.putExtras(bundle);
			// The request code 23665 is matched in onActivityResult, which reloads the edited
			// diary and reruns init().
			this.startActivityForResult(intent, 23665);
		}
		break;
		}
	}
	
	/**
	 * 同步日志
	 */
	public void btnClick()
	{
		// The whole comma-joined image string is searched, so a single local path among remote
		// ones sends the entry to the upload screen instead of a direct sync.
		if (diary.getImages().indexOf("sdcard") < 0)
		{
			// Without a number the login flow runs first; its LOGIN_TRUE message calls btnClick
			// again.
			String number = Login.getNumbers(this);
			if (number != null)
			{
				// A did of 0 means the server has never assigned an id, so the entry is added;
				// otherwise it is updated by that id.
				if (diary.getDid() != 0)
				{
					createProgressBar(this, "", "正在修改日志，请稍候...");
					new DiaryUtils(this, handler, diary, DiaryUtils.DIARY_UPDATE);
				}
				else
				{
					createProgressBar(this, "", "正在保存日志，请稍候...");
					new DiaryUtils(this, handler, diary, DiaryUtils.DIARY_ADD);
				}
			}
			else
			{
				Login.checkNumber(this, handler);
			}
		}
		else
		{
			toSaveDiary();
		}
	}
	
	/**
	 * 保存日志
	 */
	public void toSaveDiary()
	{
		// DiaryEdit.list is static; it is reset and rebuilt here just before UploadList starts,
		// and the Intent itself carries only the diary and the isadd flag.
		if (DiaryEdit.list == null)
		{
			DiaryEdit.list = new ArrayList<UploadFile>();
		}
		else
		{
			DiaryEdit.list.clear();
		}
		String[] files = diary.getImages().split(",");
		for (String file : files)
		{
			// Empty pieces from leading, trailing or doubled commas are skipped, as are paths
			// whose file no longer exists; every kept file starts with 0 bytes uploaded.
			if (!file.equals(""))
			{
				File f = new File(file);
				if (f.exists())
				{
					UploadFile up = new UploadFile();
					up.setFilename(file);
					up.setFileSize(f.length());
					up.setUploadSize(0);
					DiaryEdit.list.add(up);
				}
			}
		}
		Intent i = new Intent(this, UploadList.class);
		Bundle bun = new Bundle();
		bun.putSerializable("diary", diary);
		if (diary.getDid() == 0)
		{
			bun.putBoolean("isadd", true);
		}
		else
		{
			bun.putBoolean("isadd", false);
		}
		i.putExtras(bun);
		this.startActivityForResult(i, 56895);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode)
		{
		case 23665:
		{
			diary = (Diary) data.getSerializableExtra("diary");
			init();
		}
		break;
		case 56895:
		{
			// 只有上传并保存到服务器（isdone）才算已同步；离开上传页时日记只存在本地
			if (data != null && data.getBooleanExtra("isdone", false))
			{
				diary.setIsUpload(1);
				setLeftBtnText("返回");
			}
		}
		break;
		}
	}

	private void init()
	{
		// Only the not-synced case changes the label; the sync success paths set it back to "返回"
		// themselves.
		if (diary.getIsUpload() == 0)
		{
			setLeftBtnText("同步");
		}
		TextView tv_tianqi = (TextView) findViewById(R.id.tv_tianqi);
		TextView tv_xinqing = (TextView) findViewById(R.id.tv_xinqing);
		TextView tv_date = (TextView) findViewById(R.id.tv_date);
		TextView tv_text = (TextView) findViewById(R.id.tv_text);
		
		tv_text.setText(diary.getText());
		tv_tianqi.setText("天气：" + diary.getWeather());
		tv_xinqing.setText("心情：" + diary.getMood() );
		
		// Slashes become dashes before parsing, so a date stored with slashes is read the same way
		// as one stored with dashes.
		while(diary.getDate().indexOf("/") >= 0)
		{
			diary.setDate(diary.getDate().replace('/', '-'));
		}
		Date date = Util.ConvertStringToDate(diary.getDate());
		tv_date.setText(Util.getYear(date) + "年" + Util.getMonth(date) + "月" + Util.getDate(date) + "日　" + Util.getStringInWeek(date));
		ImageView iv_weather = (ImageView) findViewById(R.id.iv_weather);
		
		// The checks are not exclusive, so the last matching keyword wins: "晴转多云" first sets
		// icon_qing, then icon_wu. 多云 and 雾 share icon_wu, and a null or empty weather falls back
		// to icon_qing.
		if (diary.getWeather() != null && !diary.getWeather().equals(""))
		{
			if (diary.getWeather().indexOf("晴") >= 0)
			{
				iv_weather.setImageResource(R.drawable.icon_qing);
			}
			if (diary.getWeather().indexOf("阴") >= 0)
			{
				iv_weather.setImageResource(R.drawable.icon_yin);
			}
			if (diary.getWeather().indexOf("雨") >= 0)
			{
				iv_weather.setImageResource(R.drawable.icon_yu);
			}
			if (diary.getWeather().indexOf("雾") >= 0)
			{
				iv_weather.setImageResource(R.drawable.icon_wu);
			}
			if (diary.getWeather().indexOf("多云") >= 0)
			{
				iv_weather.setImageResource(R.drawable.icon_wu);
			}
			if (diary.getWeather().indexOf("雪") >= 0)
			{
				iv_weather.setImageResource(R.drawable.icon_xue);
			}
			if (diary.getWeather().indexOf("雷") >= 0)
			{
				iv_weather.setImageResource(R.drawable.icon_lei);
			}
		}
		else
		{
			iv_weather.setImageResource(R.drawable.icon_qing);
		}
		
		layout_images = (LinearLayout) findViewById(R.id.layout_images);
		
		// Cleared first because init() runs again after editing; without this the images would be
		// appended a second time.
		layout_images.removeAllViews();
		if (diary.getImages() != null && diary.getImages().length() > 0)
		{
			String[] images = diary.getImages().split(",");
			for (int i = 0; i < images.length; i++)
			{
				if (!images[i].equals(""))
				{
					// Paths without "sdcard" are treated as server-relative and fetched from the
					// configured server root. Local ones are shown only if the file exists and
					// decoding yields a bitmap.
					if (images[i].indexOf("sdcard") < 0)
					{
						String url = WebServiceConfigUtil.loadServerPath() + (images[i]);
						// Downloaded images are added when the loader's callback fires, so they
						// can land after local images whatever their position in the list.
						downloadImage(url);
					}
					else
					{
						Bitmap bit = null;
						File file = new File(images[i]);
						if (file.exists())
						{
							bit = BitmapFactory.decodeFile(images[i]);
						}
						if (bit != null)
						{
							image(bit);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Every exit, including the back path in onClick, returns result 0xe652 with isload=true to
	 * the caller.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("isload", true);
		this.setResult(0xe652, intent);
		super.finish();
	}
	private void downloadImage(String path)
	{
		// The text after the last slash becomes the cache file name; a path with no slash loads
		// nothing.
		int start = path.lastIndexOf("/");
		if(start!=-1){
			String savename = path.substring(start+1);
			loader = new AsyncImageLoader();

			loader.loadDrawable(false,this,"SGAPP", savename,
					path, savename, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bit,
								String imageUrl, String imageName) {
							
							if (bit != null)
							{
								image(bit);
							}
						}
					});
		}
	}
	
	private void image(final Bitmap bit)
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Images are scaled to the screen width less the pixel size of 60 dp, keeping a margin on
		// both sides.
		int width = dm.widthPixels - Util.dip2px(context, 60);
		
		Bitmap bitmap = Util.zoomImage(context, bit, width, 0, 1);
		
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		iv.setPadding(0, 0, 0, 20);
		iv.setImageBitmap(bitmap);
		// The tag keeps the scaled copy, while the click handler passes the original unscaled
		// bitmap to ShowBigImage through the static BabyPhotoUtils.bitmap.
		iv.setTag(bitmap);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BabyPhotoUtils.bitmap = bit;
				startActivity(new Intent(DiaryInfo.this,ShowBigImage.class));
			}
		});
		layout_images.addView(iv);
	}
	
	/**
	 *handler 
	 */
	public Handler handler = new Handler(){
		// This Handler is created with the activity on the main thread, so DiaryUtils' worker
		// threads report here and views can be updated safely from this method.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case DiaryUtils.ADDDIARY_TRUE:
			{
				toast(context, "保存日志成功！");
				// msg.obj is the positive Integer id sent by DiaryUtils.AddDiary; storing it as
				// did makes later syncs take the update path.
				int id = Integer.parseInt(msg.obj.toString());
				diary.setDid(id);
				diary.setIsUpload(1);
				// The local copy is rewritten so the uploaded state and server id persist after
				// this screen closes.
				service.UpdateDiary(diary);
				setLeftBtnText("返回");
			}
			break;
			case DiaryUtils.ADDDIARY_FALSE:
			case DiaryUtils.ADDDIARY_ERROR:
			{
				toast(context, "同步数据失败");
			}
			break;
			
			case DiaryUtils.UPDATEDIARY_TRUE:
			{
				toast(context, "修改日志成功！");
				diary.setIsUpload(1);
				service.UpdateDiary(diary);
				setLeftBtnText("返回");
			}
			break;
			case DiaryUtils.UPDATEDIARY_FALSE:
			case DiaryUtils.UPDATEDIARY_ERROR:
			{
				toast(context, "同步数据失败");
			}
			break;
			// 登录成功，重新同步
			case Login.LOGIN_TRUE:
			{
				// Retries the whole sync now that a number is available.
				btnClick();
			}
			break;
			case Login.LOGIN_FALSE:
			{
				toast(context, "登录失败，无法保存日志！");
			}
			break;
			case Login.LOGIN_ERROR:
			{
				toast(context, "登录失败，请检查网络是否连接！");
			}
			break;
			}
			
			// Runs for every message, so the progress dialog is dismissed whatever the outcome.
			cancelProgressBar();
			
			super.handleMessage(msg);
		}
	};
}
