/*
 * Test helpers shared by the test classes. start and replace decide what answers on the stub
 * server's port. waitFor repeatedly idles the main looper so work posted from background threads
 * runs. next and dialog are both built on waitFor.
 */
package cn.lanmezo.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** Test helpers: the stub server in-process, and waiting for the app's threads. */
public class Stub {
	/** Starts the stub server with data.txt's rows, forgetting what earlier tests sent. */
	public static void start() throws Exception {
		StubServer.start(StubServer.PORT, new File("stubs/server"));
	}

	/** Stops the stub server and answers on its port with this handler instead, until stopped. */
	public static HttpServer replace(HttpHandler handler) throws Exception {
		// The stub server is stopped first so its port is free for the new server.
		StubServer.stop();
		// A backlog of 0 asks for the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.PORT), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	/** Runs the main looper until the condition holds, for at most 10 seconds. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs every main-looper task now due; background threads post their results there.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		// After the deadline the condition is checked once more and the test fails with "timed
		// out" if it is still false.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The next activity that this one starts. */
	public static Intent next(Activity activity) throws Exception {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so successive calls yield
		// successive activities.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The latest dialog, once it has this title. */
	public static AlertDialog dialog(String title) throws Exception {
		// String.valueOf turns a null title into text, so a dialog with no title simply doesn't
		// match.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
