/*
 * Walks the app's start-up chain under Robolectric. It makes sure the stub server is up, gives the
 * phone a device id and starts LoadingActivity. Then it repeatedly takes the next screen the
 * current one starts, runs any services queued in between and builds that screen, printing each
 * screen's visible text as it appears. The loop ends when no in-app screen follows, and that final
 * screen is the one drawn to a PNG.
 */
package cn.lanmezo.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts the app as a device would: LoadingActivity, then each screen and service the app starts,
 * printing every screen's visible text; the last screen goes to target/screen.png. Not a test:
 * the README's start command runs it, the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		try {
			// A successful connect means a stub server is already listening, so a second one is
			// not started.
			new Socket("127.0.0.1", stub.StubServer.PORT).close();
		} catch (Exception e) {
			Stub.start();
		}
		Context app = RuntimeEnvironment.getApplication();
		// Gives the telephony shadow a device id, so code that asks for one gets a value.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		show(screen);
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		Intent next;
		while ((next = nextActivity(screen)) != null) {
			// Services are started before the next screen is built, so whatever a service sets up
			// is ready when that screen's setup runs.
			for (Intent service; (service = shadowApp.getNextStartedService()) != null;) {
				System.out.println("service " + service.getComponent().getShortClassName());
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
						.create().startCommand(0, 0);
			}
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			show(screen);
		}
		View view = screen.getWindow().getDecorView();
		// Sized from the decor view as laid out by setup; drawing into it captures the whole
		// window.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("last screen: target/screen.png");
	}

	/** The next screen of this app that the activity starts, within 10 seconds. */
	private Intent nextActivity(Activity activity) throws Exception {
		Intent next;
		try {
			next = Stub.next(activity);
		} catch (AssertionError e) {
			return null;
		}
		// An intent aimed at another app, or one with no component, also ends the walk.
		return next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())
				? next : null;
	}

	private void show(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		System.out.println("screen " + activity.getClass().getSimpleName() + ":" + text);
	}

	private void collect(View view, StringBuilder text) {
		// Buttons and edit fields are TextViews too, so their labels are printed; hidden or empty
		// views are skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			text.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
