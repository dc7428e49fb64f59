package cn.lanmezo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() throws Exception {
		Stub.start();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	@Test
	public void firstLaunchCountsInstallAndOpensMainScreen() throws Exception {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertEquals(PushService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		Intent[] next = new Intent[1];
		Stub.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(CellStyleIndex.class.getName(), next[0].getComponent().getClassName());
		assertEquals("[" + android.os.Build.MODEL + ",860000000000001]", StubServer.installs.toString());
		assertEquals("1", activity.getSharedPreferences("PSC", 0).getString("install", "0"));
	}
}
