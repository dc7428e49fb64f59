/*
 * Downloads one file on a worker thread and reports through a Handler bound to the main thread:
 * message 1 redraws progress after each chunk, 2 reports success and 3 failure, and both of those
 * end the screen with result 6002. The worker writes the two size fields and the handler reads
 * them. The caller must pass the filePath and fileName extras and read isdone from the result.
 */
package cn.lanmezo.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Downloads the filePath extra to external storage under the fileName extra, showing progress,
 * and returns 6002 with isdone.
 */
public class DownloadCard extends BaseActivity {
	private TextView tv_downtitle, tv_part;
	private ProgressBar pb_download;
	/**
	 * Content length from the server, or -1 when the server sends none; the percentage check below
	 * skips that case.
	 */
	private int fileSize = 0;
	private int downLoadFileSize = 0;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pb_download.setMax(fileSize);
				pb_download.setProgress(downLoadFileSize);
				tv_part.setText(downLoadFileSize / 1000 + "KB/" + fileSize / 1000 + "KB");
				if (fileSize > 0) {
					// 100L makes the product a long, so large files don't overflow int: 30,000,000
					// of 60,000,000 gives 3,000,000,000 / 60,000,000 = 50%, where an int product
					// would already have wrapped.
					tv_downtitle.setText("已完成：" + 100L * downLoadFileSize / fileSize + "%");
				}
				break;
			case 2:
			case 3:
				Intent intent = new Intent();
				// isdone is true only for message 2, so one result code carries both success and
				// failure.
				intent.putExtra("isdone", msg.what == 2);
				setResult(6002, intent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadcard);
		tv_downtitle = (TextView) findViewById(R.id.tv_downtitle);
		tv_part = (TextView) findViewById(R.id.tv_part);
		pb_download = (ProgressBar) findViewById(R.id.pb_download);
		final String filePath = getIntent().getStringExtra("filePath");
		final String fileName = getIntent().getStringExtra("fileName");
		new Thread() {
			public void run() {
				try {
					URLConnection connection = new URL(filePath).openConnection();
					fileSize = connection.getContentLength();
					InputStream is = connection.getInputStream();
					FileOutputStream fos = new FileOutputStream(new File(
							Environment.getExternalStorageDirectory(), fileName));
					byte[] buffer = new byte[4096];
					int n;
					// read returns -1 at the end of the stream, which ends the loop.
					while ((n = is.read(buffer)) > 0) {
						fos.write(buffer, 0, n);
						downLoadFileSize += n;
						handler.sendEmptyMessage(1);
					}
					fos.close();
					is.close();
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}
}
