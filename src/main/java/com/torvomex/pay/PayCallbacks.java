/*
 * Forwards dialog outcomes: cancel and pay go to the UnitedPay listener, with pay adding the
 * detected provider code, and verify queues a message that carries the stored app id and the
 * request code.
 */
package com.torvomex.pay;

import android.os.Message;

class PayCallbacks {

	final UnitedPay pay;

	PayCallbacks(UnitedPay pay) {
		this.pay = pay;
	}

	public void notifyCancel(int requestCode) {
		pay.listener.cancel(requestCode);
	}

	public void notifyPay(int requestCode) {
		pay.listener.pay(pay.getProviderCode(), requestCode);
	}

	public void notifyVerify(int requestCode) {
		Message msg = new Message();
		msg.arg1 = pay.extra;
		msg.arg2 = requestCode;
		pay.verifyHandler.sendMessage(msg);
	}

}
