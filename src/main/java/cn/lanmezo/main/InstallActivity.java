/*
 * Hands a downloaded package file to the system installer without showing any screen of its own.
 * It reads the "filepath" extra and clears notification 4456 through UpdateService's shared static
 * NotificationManager. It then stops UpdateService, starts an ACTION_VIEW with the package-archive
 * MIME type, and finishes at once.
 */
package cn.lanmezo.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Update application
 */
public class InstallActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra must be present, because new File(null) throws NullPointerException.
		String filepath = getIntent().getStringExtra("filepath");

		File updateFile = new File(filepath);
		System.out.println("---------InstallActivity OnCreate-------------");
		System.out.println(filepath);
		System.out.println(UpdateService.updateNotificationManager);
		if (UpdateService.updateNotificationManager != null) {
			UpdateService.updateNotificationManager.cancel(4456);
		}
		else
		{
			// When the static manager is not yet set, it is obtained here, and a blank
			// notification with the same id is posted and cancelled at once, leaving the field set
			// for later callers.
			UpdateService.updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			Notification updateNotification = new Notification();

			updateNotification.icon = R.drawable.icon;

			updateNotification.tickerText = "";

			PendingIntent updatePendingIntent = PendingIntent.getActivity(
					this, 0, null, 0);

			updateNotification.setLatestEventInfo(this, "", "", updatePendingIntent);

			UpdateService.updateNotificationManager.notify(4456, updateNotification);

			UpdateService.updateNotificationManager.cancel(4456);
		}

		stopService(new Intent(this,
				UpdateService.class));

		Uri uri = Uri.fromFile(updateFile);

		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(uri,
				"application/vnd.android.package-archive");

		startActivity(installIntent);
		finish();
	}

}
