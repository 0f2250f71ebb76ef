/*
 * Checks UnitedPay's dialogs and provider lookup under Robolectric. A fresh instance is made for
 * each test, with listeners that record every callback as a string, and the tests press the
 * AlertDialogs' buttons. pay(message, code) opens a confirm dialog. pay(message, id, code) adds a
 * neutral button for an activation code, checked on another thread; each test here returns to the
 * pay dialog after that check.
 */
package com.torvomex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import example.keyserver.KeyServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnitedPayTest {

	/**
	 * Copy-on-write, because the key check adds calls from its own thread while the test reads the
	 * list.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	private Activity activity;
	private UnitedPay pay;

	@Before
	public void start() {
		// Robolectric keeps statics between tests; a real process starts with no instance.
		ReflectionHelpers.setStaticField(UnitedPay.class, "instance", null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Creating the instance reports init at once, so init is the first entry each test sees.
		pay = UnitedPay.getInstance(activity, new UnitedListener() {
			public void init() {
				calls.add("init");
			}

			public void pay(int type, int requestCode) {
				calls.add("pay " + type + " " + requestCode);
			}

			public void cancel(int requestCode) {
				calls.add("cancel " + requestCode);
			}
		}, new KeyListener() {
			public void succeed(int callbackCode) {
				calls.add("succeed " + callbackCode);
			}

			public void failed(int callbackCode) {
				calls.add("failed " + callbackCode);
			}

			public void invalid(int callbackCode) {
				calls.add("invalid " + callbackCode);
			}

			public void back(int callbackCode) {
				calls.add("back " + callbackCode);
			}
		});
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs pending main-looper work first, so a dialog that was just posted is the latest one.
	 */
	private static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Clicks a button of the latest dialog, then runs whatever the click posted.
	 */
	private static void click(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** Waits for the call that the key check makes from its own thread, then shows what it posted. */
	private void waitFor(String call) throws InterruptedException {
		// Polls for up to 15 seconds, running the main looper so that posted callbacks execute.
		// The awaited call must also be the last one recorded.
		long end = System.currentTimeMillis() + 15000;
		while (!calls.contains(call) && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(10);
		}
		assertEquals(call, calls.get(calls.size() - 1));
		idle();
	}

	/** Opens the activation code dialog from the pay dialog and enters the key. */
	private void enterKey(String key) {
		// 77 is the id sent with the key, and 9 is the request code that the key callbacks echo.
		pay.pay("price", 77, 9);
		click(DialogInterface.BUTTON_NEUTRAL);
		((EditText) shadowOf(dialog()).getView()).setText(key);
		click(DialogInterface.BUTTON_POSITIVE);
	}

	private void assertPayDialogIsBack() {
		assertTrue(dialog().isShowing());
		assertEquals("price", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void confirmPayReachesTheListenerWithTheProviderAndCancelReachesItToo() {
		// With no SIM data set, confirming reports provider 0 with request code 5, and the
		// negative button reports cancel for 6.
		assertEquals(List.of("init"), calls);
		pay.pay("price", 5);
		assertEquals("price", shadowOf(dialog()).getMessage().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		pay.pay("price", 6);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("init", "pay 0 5", "cancel 6"), calls);
	}

	@Test
	public void smsPayFromTheActivationDialogReachesTheListener() {
		pay.pay("price", 77, 8);
		// The activation dialog's positive button pays just like the plain confirm.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("init", "pay 0 8"), calls);
	}

	@Test
	public void cancellingTheActivationCodeGoesBackToThePayDialog() {
		pay.pay("price", 77, 9);
		click(DialogInterface.BUTTON_NEUTRAL);
		// Negative in the code dialog reports back with the request code and reopens the pay
		// dialog.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("init", "back 9"), calls);
		assertPayDialogIsBack();
	}

	@Test
	public void anEmptyActivationCodeIsInvalid() throws InterruptedException {
		// A key of only spaces counts as empty and is reported invalid, not failed.
		enterKey("  ");
		waitFor("invalid 9");
		assertPayDialogIsBack();
	}

	@Test
	public void anActivationCodeWithNoNetworkFails() throws InterruptedException {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the check reports failed rather than invalid.
		shadowOf(cm).setActiveNetworkInfo(null);
		enterKey("ABC");
		waitFor("failed 9");
		assertPayDialogIsBack();
	}

	@Test
	public void aKeyTheServerRefusesIsInvalid() throws Exception {
		// The local key server refuses every key. The recorded POST shows the key trimmed and
		// form-encoded as UTF-8, with the space as %20 and the slash as %2F, followed by the pay
		// id.
		try (KeyServer server = KeyServer.start()) {
			enterKey(" a b/é ");
			waitFor("invalid 9");
			assertEquals("POST http://www.keyserver.example/key/verification.html key=a%20b%2F%C3%A9&id=77",
					server.lastRequest());
		}
		assertPayDialogIsBack();
	}

	@Test
	public void providerCodeComesFromTheImsiThenTheIccid() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Each case gives an IMSI, an ICCID and the expected code. One unmatched IMSI is resolved
		// through its ICCID, and 0 is returned where neither field leads to a code.
		String[][] cases = { { "460001234567890", null, "1" }, { "460021234567890", null, "1" },
				{ "460071234567890", null, "1" }, { "460031234567890", null, "2" }, { "460051234567890", null, "2" },
				{ "460111234567890", null, "2" }, { "460011234567890", null, "3" }, { "460061234567890", null, "3" },
				{ "310260000000000", "89860012345678901234", "1" }, { null, "89860312345678901234", "0" },
				{ "310260000000000", null, "0" } };
		for (String[] c : cases) {
			shadowOf(tm).setSubscriberId(c[0]);
			shadowOf(tm).setSimSerialNumber(c[1]);
			assertEquals(c[0] + " " + c[1], Integer.parseInt(c[2]), UnitedPay.getProviderCode(activity));
		}
		// The instance method gives the same result as the static lookup for the same SIM data.
		shadowOf(tm).setSubscriberId("460001234567890");
		assertEquals(UnitedPay.PROVIDER_CMCC, pay.getProviderCode());
	}
}
