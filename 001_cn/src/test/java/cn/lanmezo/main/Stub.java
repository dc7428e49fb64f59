package cn.lanmezo.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** Test helpers: the stub server in-process, and waiting for the app's threads. */
public class Stub {
	/** Starts the stub server with data.txt's rows, forgetting what earlier tests sent. */
	public static void start() throws Exception {
		StubServer.start(StubServer.PORT, new File("../stubs/server"));
	}

	/** Runs the main looper until the condition holds, for at most 10 seconds. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
