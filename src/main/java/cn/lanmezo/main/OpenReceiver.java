/*
 * On any broadcast it receives, loads the app info into the static LoadingActivity.appInfo and
 * starts PushService with that info's id under "softId". Also provides a helper that appends text
 * to a file on external storage.
 */
package cn.lanmezo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileOutputStream;

public class OpenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {		
		// Stored statically so other code reading LoadingActivity.appInfo sees the same value.
		LoadingActivity.appInfo = AppConfigUtil.getAppInfo(context);
		
		Intent myIntent = new Intent(context, PushService.class);
		Bundle b = new Bundle();
		b.putString("softId", LoadingActivity.appInfo.getId());
		myIntent.putExtras(b);
		context.startService(myIntent);
	}

	/**
	 * 写文件
	 */
	public void writeFileSdcard(String fileName, String message) {
		try {
			// Opens in append mode, so repeated calls add to the file; the bytes use the platform
			// default charset.
			FileOutputStream fout = new FileOutputStream("/mnt/sdcard/"
					+ fileName, true);
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
