/*
 * Entry point for payments. One instance owns three handlers: one reports payment directly, one
 * asks the user first, and one handles activation keys. The three-argument pay stores its message,
 * app id and request code, so that sendPending can show the same prompt again after key entry is
 * abandoned or fails. New prompts are queued only when neither dialog is showing.
 */
package com.torvomex.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.telephony.TelephonyManager;

public final class UnitedPay {

	public static final int PROVIDER_CMCC = 1;
	public static final int PROVIDER_CTCC = 2;
	public static final int PROVIDER_CUCC = 3;
	public static final int PROVIDER_UNKNOWN = 0;

	/**
	 * Created by the first getInstance call; later calls return it and ignore their arguments.
	 */
	private static UnitedPay instance;

	private Activity activity;
	private PayDialogHandler dialogHandler;
	private CallbackHandler providerHandler;
	VerifyHandler verifyHandler;
	UnitedListener listener;

	private String payload;
	/**
	 * App id of the last three-argument pay, read by PayCallbacks when it forwards to key
	 * verification.
	 */
	int extra;
	private int value, messageType;

	private UnitedPay(Activity activity, UnitedListener listener,
			KeyListener keyListener) {
		this.activity = activity;
		this.listener = listener;
		providerHandler = new CallbackHandler(new PayCallbacks(this));
		dialogHandler = new PayDialogHandler(activity, new PayCallbacks(this));
		verifyHandler = new VerifyHandler(activity, keyListener);
		listener.init();
	}

	public static UnitedPay getInstance(Activity activity,
			UnitedListener listener, KeyListener keyListener) {
		if (instance == null)
			instance = new UnitedPay(activity, listener, keyListener);
		return instance;
	}

	public final int getProviderCode() {
		return getProviderCode(activity);
	}

	/**
	 * Checks the subscriber id prefixes first and falls back to the SIM serial prefix; if none
	 * match, or both values are null, the result is PROVIDER_UNKNOWN.
	 */
	public static int getProviderCode(Activity context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		String iccid = tm.getSimSerialNumber();
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")
					|| imsi.startsWith("46007"))
				return PROVIDER_CMCC;
			if (imsi.startsWith("46003") || imsi.startsWith("46005")
					|| imsi.startsWith("46011"))
				return PROVIDER_CTCC;
			if (imsi.startsWith("46001") || imsi.startsWith("46006"))
				return PROVIDER_CUCC;
		}
		if (iccid != null) {
			if (iccid.startsWith("898600"))
				return PROVIDER_CMCC;
		}
		return PROVIDER_UNKNOWN;
	}

	/**
	 * Skips the dialog: the handler reports this request code to the listener along with the
	 * current provider code.
	 */
	public final void pay(int requestCode) {
		Message message = new Message();
		message.arg1 = requestCode;
		providerHandler.sendMessage(message);
	}

	/**
	 * Rebuilds the message from the fields stored by the last three-argument pay.
	 */
	final void sendPending() {
		Message message = new Message();
		message.obj = payload;
		message.arg1 = value;
		message.what = messageType;
		dialogHandler.sendMessage(message);
	}

	public final void pay(String message, int requestCode) {
		// This form stores only the message type, not the text or the request code.
		if (dialogHandler.isIdle() && verifyHandler.isIdle()) {
			messageType = 2;
			Message msg = new Message();
			msg.obj = message;
			msg.arg1 = requestCode;
			msg.what = messageType;
			dialogHandler.sendMessage(msg);
		}
	}

	public final void pay(String message, int appId, int requestCode) {
		if (dialogHandler.isIdle() && verifyHandler.isIdle()) {
			payload = message;
			extra = appId;
			value = requestCode;
			messageType = 1;
			Message msg = new Message();
			msg.obj = message;
			msg.arg1 = requestCode;
			msg.what = messageType;
			dialogHandler.sendMessage(msg);
		}
	}

}
