/*
 * Uploads a diary's images to the server in chunks, then saves the diary both on the server and
 * locally. The page lists the files held in the list shared with DiaryEdit. The upload button runs
 * FileUploadTask, which reads each unfinished file in 10240-byte pieces, Base64-encodes them,
 * sends them through uploadChunk and posts progress messages to handler so the list redraws. Once
 * every file is sent, onPostExecute passes the diary, with the collected server names, to
 * DiaryUtils. The handler then stores the outcome through SGAppService and closes the page, while
 * isUpload and con, shared by the worker and the UI thread, govern pausing and how finish()
 * leaves.
 */
package cn.lanmezo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanmezo.bean.Diary;
import cn.lanmezo.bean.UploadFile;
import cn.lanmezo.service.SGAppService;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sct.ht.common.tool.BASE64Encoder;
import sct.ht.common.tool.WebService;

public class UploadList extends BaseActivity implements View.OnClickListener {
	private FileAdapter adapter;
	private List<UploadFile> list;
	private ListView lv_file;
	private Button btn_upload, btn_close;
	/**
	 * Server names of fully sent files, each followed by a comma; it lives across runs of the
	 * task, so files finished before a pause stay listed after a resume.
	 */
	private String images = "";
	/**
	 * isUpload is read by the worker before each file and each chunk, so clearing it stops the
	 * upload at the next check.
	 */
	private boolean isUpload = true, isClose = false, uploadstate = false,
			isAdd = true;
	public SGAppService service;
	private Diary diary;
	/**
	 * True while no task runs (before the first click or after a pause), so the upload button
	 * starts one; false while a task runs, so the button asks whether to pause.
	 */
	boolean con = true;
	/**
	 * Created on the UI thread, so messages sent from the worker are handled there, where the
	 * adapter can be refreshed.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DiaryUtils.ADDDIARY_FALSE:
			case DiaryUtils.ADDDIARY_ERROR:
				toast(context, "添加日志到服务器失败，本地添加成功！");
				diary.setIsUpload(0);
				service.AddDiary(diary);
				break;
			case DiaryUtils.UPDATEDIARY_FALSE:
			case DiaryUtils.UPDATEDIARY_ERROR:
				toast(context, "服务器日志修改失败，本地日志修改成功！");
				diary.setIsUpload(0);
				service.UpdateDiary(diary);
				break;
			case DiaryUtils.ADDDIARY_TRUE:
				toast(context, "保存日志成功！");
				// For a successful add, msg.obj carries the server's diary id, stored as did
				// beside the local id.
				int id = Integer.parseInt(msg.obj.toString());
				diary.setDid(id);
				diary.setIsUpload(1);
				if (diary.getId() == 0)
					service.AddDiary(diary); // 本地尚无该日志时新增记录
				else
					service.UpdateDiary(diary);
				break;
			case DiaryUtils.UPDATEDIARY_TRUE:
				toast(context, "修改日志成功！");
				diary.setIsUpload(1);
				service.UpdateDiary(diary);
				break;
			case 1056:
				adapter.notifyDataSetChanged();
				break;
			}

			// Only progress message 1056 keeps the page open; every diary outcome ends it after
			// the diary has been written locally above.
			if (msg.what != 1056)
				finish();

			// Dismisses the dialog opened in onPostExecute; it is called for progress messages as
			// well.
			cancelProgressBar();
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload);
		createTitle("上传图片", "返回", null, this, null);

		// Same list object as DiaryEdit.list, so progress written into its entries is what
		// finish() and DiaryEdit see.
		list = DiaryEdit.list;

		btn_upload = (Button) findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(this);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);

		// Without extras, diary stays null and isAdd keeps its default of true.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			diary = (Diary) b.getSerializable("diary");
			isAdd = b.getBoolean("isadd");
		}

		service = new SGAppService(this);

		lv_file = (ListView) findViewById(R.id.lv_file);
		adapter = new FileAdapter();
		lv_file.setAdapter(adapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
		case R.id.btn_close:
			finish();
			break;

		case R.id.btn_upload:
			// A first click or a resume starts a new task; a click while one runs only asks
			// whether to pause.
			if (con) {
				isUpload = true;
				con = false;
				btn_upload.setText("暂停上传");
				new FileUploadTask().execute();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("温馨提示")
						.setMessage(
								"是否确定暂停上传？选择暂停上传则当前尚未上传完成的文件将重新上传！")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The worker sees this at its next chunk and returns "3";
										// the partly sent file restarts from its first byte, under
										// a new name, on the next click.
										isUpload = false;
										con = true;
										btn_upload.setText("继续上传");
									}
								}).setNegativeButton("否", null).show();
			}
			break;
		}

	}

	/**
	 * Also runs when the handler closes the page after the diary reply; by then isUpload and con
	 * are both false, so the else branch returns without asking.
	 */
	@Override
	public void finish() {
		// This path returns 56895 without the "isdone" extra. The diary is stored locally with the
		// local paths of every file. A paused upload (con) takes it too, as nothing is saved yet.
		if (isUpload || con) {
			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("当前尚有文件正在上传，离开本页面将无法继续上传，是否离开开本页面？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									isUpload = false;

									// This local images hides the field and lists each file's
									// local path, e.g. two files give "/a.jpg,/b.jpg," with a
									// trailing comma.
									String images = "";
									for (UploadFile file : DiaryEdit.list) {
										images += file.getFilename() + ",";
									}

									diary.setImages(images);
									diary.setIsUpload(0);
									// 已有本地记录的日记（修改或同步时）更新那一行
									if (diary.getId() == 0)
										service.AddDiary(diary);
									else
										service.UpdateDiary(diary);
									toast(context, "日记已经保存到本地！");
									setResult(56895);
									// Calls Activity's finish directly, so this override and its
									// dialog do not run again.
									UploadList.super.finish();
								}
							}).setNegativeButton("否", null).show();
		} else {
			isUpload = false;
			Intent intent = new Intent();
			intent.putExtra("isdone", true);
			setResult(56895, intent);
			super.finish();
		}
	}

	private class FileAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder hol;
			// A recycled row brings back the ViewHolder stored in its tag below, so view lookups
			// happen only for new rows.
			if (view == null) {
				hol = new ViewHolder();
				view = LayoutInflater.from(UploadList.this).inflate(
						R.layout.upload_item, null);

				hol.tv_name = (TextView) view.findViewById(R.id.tv_name);
				hol.tv_count = (TextView) view.findViewById(R.id.tv_count);
				hol.tv_pro = (TextView) view.findViewById(R.id.tv_pro);
				hol.pb_size = (ProgressBar) view.findViewById(R.id.pb_size);
			} else {
				hol = (ViewHolder) view.getTag();
			}

			UploadFile file = list.get(position);
			hol.tv_name.setText(file.getFilename().substring(
					file.getFilename().lastIndexOf("/") + 1));
			// Sizes are shown in units of 1000 bytes with integer division, e.g. 25000 bytes reads
			// as "25kb".
			hol.tv_count.setText(file.getUploadSize() / 1000 + "kb/"
					+ file.getFileSize() / 1000 + "kb");
			// Percent sent: 5120 of 25000 gives 512000 / 25000 = 20, shown as 已完成：20%; 0 shows
			// waiting and 100 or more shows done.
			int pro = (int) (file.getUploadSize() * 100 / file.getFileSize());
			if (pro == 0)
				hol.tv_pro.setText("等待上传");
			else if (pro >= 100)
				hol.tv_pro.setText("上传完成");
			else
				hol.tv_pro.setText("已完成：" + pro + "%");
			hol.pb_size.setMax(Integer.parseInt(file.getFileSize() + ""));
			hol.pb_size.setProgress(file.getUploadSize());

			view.setTag(hol);
			return view;
		}
	}

	private static class ViewHolder {
		private TextView tv_name, tv_count, tv_pro;
		private ProgressBar pb_size;
	}

	/**
	 * Returns "3" when the upload was paused or left by the time the task ends, "0" on any exception
	 * or refused chunk and "1" once every file has been sent with the upload still going on.
	 */
	class FileUploadTask extends AsyncTask<Object, Integer, String> {

		@Override
		protected String doInBackground(Object... params) {
			try {
				for (int i = 0; i < list.size(); i++) {
					// Checked once per file and again per chunk, so a pause or a leave ends the
					// task with "3".
					if (!isUpload)
						return "3";
					int length = 0;
					int maxBufferSize = 1024 * 10;

					UploadFile uploadfile = list.get(i);

					// Files already fully sent, such as those finished before a pause, are skipped
					// and their names are not appended again.
					if (uploadfile.getUploadSize() < uploadfile.getFileSize()) {

						String filename = uploadfile.getFilename();

						FileInputStream fis = new FileInputStream(
								new File(filename));
						int bytesAvailable = fis.available();

						int bufferSize = Math.min(bytesAvailable, maxBufferSize);

						SimpleDateFormat sDateFormat = new SimpleDateFormat(
								"yyyyMMddhhmmssSSS");
						// The name is a timestamp, a random 0–9999 and the suffix from the last
						// '.' in the path. A path with no dot throws and the task returns "0".
						String newfilename = sDateFormat.format(new Date())
								+ new Random().nextInt(10000)
								+ filename.substring(filename.lastIndexOf("."));

						fis.close();
						fis = new FileInputStream(filename);
						long totalSize = new File(filename).length();

						byte[] buffer = new byte[maxBufferSize];

						// k numbers this file's chunks and goes to the server as tag; the reply to
						// chunk 0 becomes the name recorded in images.
						int k = 0;
						String name = "";

						// 读取文件内容
						while ((bufferSize = fis.read(buffer)) >= 0 && isUpload) {
							// Progress is counted in bytes read and capped at the file length.
							// For example, a 25000-byte file reports 10240, 20480 and then 25000.
							length += bufferSize;

							// Only the bytes read are sent, so the last chunk carries no stale bytes.
							BASE64Encoder encoder = new BASE64Encoder();
							String uploadBuffer = new String(encoder
									.encode(java.util.Arrays.copyOf(buffer, bufferSize)));
							String result = uploadChunk(uploadBuffer,
									newfilename, k);
							// A null or "error" reply stops this file, and the task returns "0".
							if (result == null || result.equals("error"))
								break;

							if (k == 0) {
								name = result + ",";
							}

							if (length > totalSize)
								length = Integer.parseInt(totalSize + "");

							// uploadSize reaching fileSize marks the file as done, which the check
							// after the loop and getView both rely on.
							uploadfile.setUploadSize(length);
							k += 1;

							// Each chunk posts message 1056 so handler redraws the list on the UI
							// thread.
							handler.sendEmptyMessage(1056);

						}

						fis.close();
						// A copy cut by a pause or a leave ("3") or by a refused chunk ("0") is sent
						// again under a new name, so its name is not kept.
						if (uploadfile.getUploadSize() < uploadfile.getFileSize())
							return isUpload ? "0" : "3";
						images += name;
					}
				}
				// After the last file, "1" is returned only if the upload was not paused in the
				// meantime.
				return isUpload ? "1" : "3";
			} catch (Exception e) {
				e.printStackTrace();
				return "0";
			}
		}

		protected void onPostExecute(String result) {
			try {
				if ("1".equals(result)) {
					// Clearing isUpload lets the finish() that the handler calls after the diary
					// reply skip the leave dialog, as con is already false from the upload click.
					isUpload = false;

					diary.setImages(images);
					if(isAdd){
						createProgressBar(context, "", "正在保存日志，请稍候...");
						// handler is passed along; its cases for the DiaryUtils add and update
						// codes save the diary locally with its upload flag and close the page.
						new DiaryUtils(UploadList.this, handler, diary, DiaryUtils.DIARY_ADD);
					}else{
						createProgressBar(context, "", "正在修改日志，请稍候...");
						new DiaryUtils(UploadList.this, handler, diary, DiaryUtils.DIARY_UPDATE);
					}
					// Hides the button so a second upload cannot start.
					btn_upload.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Posts one Base64 chunk with its target name and chunk index to the uploadResume address,
	 * returning the server's reply text, or null when the call throws.
	 */
	public String uploadChunk(String image, String file, int k) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("filename", file));
			params.add(new BasicNameValuePair("image", image));
			params.add(new BasicNameValuePair("tag", k + ""));

			// 网络连接，得到返回数据
			return WebService.GetResponse(
					WebServiceConfigUtil.loaduploadResume(), params);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
