/*
 * Tests signing in through CellStyleIndex's options menu: the ID-number dialog, the request to
 * StubServer, and the menu title switching between login and logout. It also pins
 * IDCardUtil.IDCardValidate's rules, where an empty string means valid and any other string is the
 * reason the number was rejected.
 */
package cn.lanmezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private CellStyleIndex activity;

	@Before
	public void setUp() throws Exception {
		Stub.start();
		activity = Robolectric.buildActivity(CellStyleIndex.class).setup().get();
	}

	/** Picks the menu's login item and types the number into the dialog. */
	private RoboMenuItem login(String number) throws Exception {
		// Menu.FIRST is the id the activity treats as the login/logout item. The same item is
		// returned so a test can watch its title change.
		RoboMenuItem item = new RoboMenuItem(Menu.FIRST);
		activity.onOptionsItemSelected(item);
		AlertDialog dialog = Stub.dialog("请输入身份证号码");
		((EditText) shadowOf(dialog).getView().findViewById(R.id.txt_email)).setText(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stub.waitFor(() -> true);
		return item;
	}

	@Test
	public void logsInWithAKnownNumberAndOut() throws Exception {
		RoboMenu menu = new RoboMenu();
		activity.onCreateOptionsMenu(menu);
		assertEquals("登　　录", menu.getItem(0).getTitle().toString());

		RoboMenuItem item = login("11010119900307803X");
		// A known number ends in a logged-in state, with the name taken from the server's reply.
		Stub.waitFor(() -> Login.checkLogin(activity));
		assertEquals("张三", Login.getName(activity));
		Stub.waitFor(() -> "注　　销".equals(item.getTitle().toString()));

		// Selecting the item while logged in logs out at once, with no dialog, and restores the
		// login title.
		activity.onOptionsItemSelected(item);
		assertFalse(Login.checkLogin(activity));
		assertEquals("登　　录", item.getTitle().toString());
	}

	@Test
	public void unknownNumberStaysLoggedOut() throws Exception {
		login("110101199003071233");
		// The test waits both for the Login request and for the progress bar field to be cleared,
		// so the check below runs after the reply has been handled.
		Stub.waitFor(() -> stub.StubServer.calls.containsKey("Login") && activity.pBar == null);
		assertFalse(Login.checkLogin(activity));
	}

	@Test
	public void invalidNumberShowsItsReason() throws Exception {
		// A 16-digit number fails the length rule before any request is made. The reason is shown
		// in a dialog and no Login call reaches the server.
		login("1101011990030780");
		AlertDialog reason = Stub.dialog("系统提示");
		assertEquals(IDCardUtil.IDCardValidate("1101011990030780"), shadowOf(reason).getMessage().toString());
		assertFalse(stub.StubServer.calls.containsKey("Login"));
	}

	@Test
	public void idCardRules() {
		assertEquals("", IDCardUtil.IDCardValidate("11010119900307803X"));
		assertEquals("", IDCardUtil.IDCardValidate("440301198805126315"));
		// A 15-digit number is accepted as well as an 18-digit one.
		assertEquals("", IDCardUtil.IDCardValidate("110101900307123"));
		assertEquals("身份证号码长度应为15位或18位！", IDCardUtil.IDCardValidate("1101011990030780"));
		assertEquals("身份证号码除18位的最后一位外都应为数字！", IDCardUtil.IDCardValidate("1101011990030780AX"));
		assertEquals("身份证号码的地区编码错误！", IDCardUtil.IDCardValidate("99010119900307803X"));
		// Each rejected case breaks exactly one rule: a non-digit before the last place, an
		// unknown region code, a day that does not exist, a birth year out of range, or a wrong
		// final check character.
		assertEquals("身份证号码的出生日期无效！", IDCardUtil.IDCardValidate("110101199002300000"));
		assertEquals("身份证号码的出生日期不在有效范围内！", IDCardUtil.IDCardValidate("110101209901010000"));
		assertEquals("身份证号码的校验码错误！", IDCardUtil.IDCardValidate("110101199003078030"));
	}
}
