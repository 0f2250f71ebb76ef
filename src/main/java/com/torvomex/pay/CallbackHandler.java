/*
 * Handler that turns each queued message into a payment notification, using arg1 as the request
 * code.
 */
package com.torvomex.pay;

import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler {

	private PayCallbacks callback;

	public CallbackHandler(PayCallbacks callback) {
		this.callback = callback;
	}

	@Override
	public final void handleMessage(Message msg) {
		callback.notifyPay(msg.arg1);
	}

}
