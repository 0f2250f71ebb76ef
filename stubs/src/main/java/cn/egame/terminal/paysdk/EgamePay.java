/*
 * Stand-in for the Egame payment SDK, a billing service that can't be had here. It charges
 * nothing: every request is answered as unpaid (payFailed) unless a test's own call to
 * setPaid(true) has set it to pay.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EgamePay {

	public static final int ERROR_UNPAID = -1;

	private static boolean paid;

	public static void setPaid(boolean pay) {
		paid = pay;
	}

	public static void init(Activity activity) {
		Log.i("EgamePay", "init");
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		Log.i("EgamePay", "pay " + params);
		if (paid)
			listener.paySuccess(params);
		else
			listener.payFailed(params, ERROR_UNPAID);
	}
}
