/*
 * Shows one payment prompt at a time on the handler's thread and turns the user's choice into
 * callbacks. The clicked flag links onClick to the dismissal that follows a button press. A
 * positive or neutral press marks the choice as handled, so onDismiss reports a cancel only for
 * the negative button or any other kind of dismissal.
 */
package com.torvomex.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class PayDialogHandler extends Handler implements
		DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	private AlertDialog dialog;
	private boolean clicked;
	private Context context;

	private int requestCode;
	private PayCallbacks callback;

	public PayDialogHandler(Context context, PayCallbacks callback) {
		this.context = context;
		this.callback = callback;
	}

	public final boolean isIdle() {
		return dialog == null;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		this.dialog = null;
		// The flag is reset here so the next dialog starts out unhandled.
		if (clicked)
			clicked = false;
		else
			callback.notifyCancel(requestCode);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			clicked = true;
			callback.notifyPay(requestCode);
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			clicked = true;
			callback.notifyVerify(requestCode);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			clicked = false;
			break;
		default:
			break;
		}
	}

	@Override
	public final void handleMessage(Message msg) {
		// A message that arrives while a dialog is showing is dropped, and the current request
		// code is kept.
		if (dialog != null)
			return;
		requestCode = msg.arg1;
		// Type 1 adds a neutral button that leads to activation-key entry; type 2 only confirms or
		// cancels.
		switch (msg.what) {
		case 1:
			dialog = new AlertDialog.Builder(context).setTitle("提示")
					.setMessage((String) msg.obj)
					.setPositiveButton("短信支付", this)
					.setNeutralButton("使用激活码", this).setNegativeButton("取消", this)
					.show();
			break;
		case 2:
			dialog = new AlertDialog.Builder(context).setTitle("提示")
					.setMessage((String) msg.obj).setPositiveButton("确定", this)
					.setNegativeButton("取消", this).show();
			break;
		default:
			break;
		}
		dialog.setOnDismissListener(this);
	}

}
