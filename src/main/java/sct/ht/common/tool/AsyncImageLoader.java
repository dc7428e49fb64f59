/*
 * Loads a picture through a file cache on external storage. A hit calls back at once on the
 * caller's thread. A miss, or a forced refresh, downloads on a new thread into the cache file and
 * then posts the callback back through a Handler. That Handler is created inside loadDrawable, so
 * the method must be called on a thread that has a Looper, such as the main thread.
 */
package sct.ht.common.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture from external storage folder/fileName, or downloads it there first.
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl, String imageName);
	}

	/**
	 * The cached copy is handed back at once unless refresh is set. Otherwise url is downloaded off
	 * the main thread, kept as folder/fileName, and the callback runs on the calling thread with
	 * the bitmap, or null when the download failed.
	 */
	public void loadDrawable(boolean refresh, Context context, String folder,
			final String fileName, final String url, final String imageName,
			final ImageCallback callback) {
		final File dir = new File(Environment.getExternalStorageDirectory(), folder);
		final File file = new File(dir, fileName);
		// On a cache hit the callback runs before loadDrawable returns, and a file that fails to
		// decode gives null.
		if (!refresh && file.exists()) {
			callback.imageLoaded(BitmapFactory.decodeFile(file.getPath()), url, imageName);
			return;
		}
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					// Creates the folder on first use; when refresh forces a download, the
					// existing file is overwritten.
					dir.mkdirs();
					InputStream in = new URL(url).openStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					bitmap = BitmapFactory.decodeFile(file.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(result, url, imageName);
					}
				});
			}
		}.start();
	}
}
