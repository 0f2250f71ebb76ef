/*
 * Collects an activation key in a dialog and checks it against a remote server on a background
 * thread. A message with the app id in arg1 and the request code in arg2 opens the input dialog.
 * The positive button shows a progress dialog and starts VerifyTask, which calls verifyKey.
 * verifyKey posts the key and app id as a form and counts the key as valid only when the response
 * body equals the key. Every path that does not succeed restores the pending payment prompt
 * through UnitedPay before notifying the KeyListener.
 */
package com.torvomex.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

final class VerifyHandler extends Handler implements
		DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	/**
	 * Marks the bytes that encodeUrl copies unchanged; indexed by unsigned byte value, 0 to 255.
	 */
	private static final boolean[] safeChars = new boolean[256];

	static {
		for (int i = 'a'; i <= 'z'; i++) {
			safeChars[i] = true;
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			safeChars[i] = true;
		}
		for (int i = '0'; i <= '9'; i++) {
			safeChars[i] = true;
		}
		safeChars['-'] = true;
		safeChars['_'] = true;
		safeChars['.'] = true;
		safeChars['*'] = true;
	}

	/**
	 * Percent-encodes the UTF-8 bytes of a string, keeping only characters marked in the table. A
	 * space becomes %20, not a plus, and "é" (bytes C3 A9) becomes "%C3%A9"; a null input gives an
	 * empty string.
	 */
	private static String encodeUrl(String url) {
		if (url == null)
			return "";
		try {
			byte[] bytes = url.getBytes("UTF-8");
			if (bytes == null)
				return null;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				int c;
				// Java bytes are signed, so values of 128 and up arrive negative; adding 256 turns
				// -61 back into 195 for the table lookup.
				if (bytes[i] < 0)
					c = bytes[i] + 256;
				else
					c = bytes[i];
				if (safeChars[c])
					sb.append((char) c);
				else {
					sb.append('%');
					int hex = c & 0xff;
					// Pads single hex digits, so a newline (10) becomes %0A rather than %A.
					if (hex < 16)
						sb.append('0');
					sb.append(Integer.toHexString(hex).toUpperCase());
				}
			}
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	private Context context;
	private EditText input;
	private int callbackCode;
	private int appId;

	private AlertDialog dialog;
	private ProgressDialog progressDialog;
	/**
	 * Set when verification starts, so the dismissal that follows the positive button is not
	 * treated as a cancel.
	 */
	private boolean verifying;

	private KeyListener keyListener;

	public VerifyHandler(Context context, KeyListener keyListener) {
		this.context = context;
		this.keyListener = keyListener;
	}

	public final boolean isIdle() {
		return dialog == null;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		this.dialog = null;
		// Any other dismissal, such as the negative button or the back key, restores the payment
		// prompt and reports back.
		if (verifying)
			verifying = false;
		else {
			UnitedPay.getInstance(null, null, null).sendPending();
			keyListener.back(callbackCode);
		}
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Reuses an existing progress dialog; each return path of verifyKey dismisses and
			// clears it.
			if (progressDialog == null)
				progressDialog = ProgressDialog.show(context, null,
						"正在验证激活码，请稍候", false, false);
			verifying = true;
			// The network work runs off the handler's thread, and verifyKey reports to the
			// listener from that new thread.
			new Thread(new VerifyTask(this)).start();
			break;
		default:
			break;
		}
	}

	public final void verifyKey() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Without an active network the request is not attempted and the result is failed.
		boolean available = networkInfo != null && networkInfo.isAvailable();
		if (!available) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			UnitedPay.getInstance(null, null, null).sendPending();
			keyListener.failed(callbackCode);
			return;
		}
		String key = input.getText().toString().trim();
		// The key is trimmed first, so a key of only spaces counts as empty and is reported
		// invalid.
		if (key.length() == 0) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			UnitedPay.getInstance(null, null, null).sendPending();
			keyListener.invalid(callbackCode);
			return;
		}
		URL url = null;
		HttpURLConnection connection = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			url = new URL("http://www.keyserver.example/key/verification.html");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// Form body with the encoded key and the numeric app id; for example, key "ab c" and
			// id 7 give "key=ab%20c&id=7".
			String content = "key=" + encodeUrl(key) + "&id=" + appId;
			byte[] data = content.getBytes("UTF-8");
			connection.setRequestProperty("User-Agent", "UnitedPay");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Accept-Language", "zh-cn");
			connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			connection.setRequestProperty("Content-Length",
					String.valueOf(data.length));
			connection.setRequestProperty("Connection", "Close");
			os = connection.getOutputStream();
			// POST
			os.write(data);
			os.flush();
			// 200 OK
			if (connection.getResponseCode() == 200) {
				is = connection.getInputStream();
				// Sizes the buffer from the Content-Length header, then compares it as UTF-8 text
				// with the entered key.
				data = new byte[connection.getContentLength()];
				is.read(data);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Only an exact match succeeds, and success does not restore the payment prompt.
				if (key.equals(new String(data, "UTF-8")))
					keyListener.succeed(callbackCode);
				else {
					UnitedPay.getInstance(null, null, null).sendPending();
					keyListener.invalid(callbackCode);
				}
				return;
			}
		} catch (Exception e) {
			// After an exception, the streams and connection are closed and control falls through
			// to the failed report.
			e.printStackTrace();
		} finally {
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (connection != null)
				connection.disconnect();
		}
		// Reached on a non-200 response or an exception; both report failed.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		UnitedPay.getInstance(null, null, null).sendPending();
		keyListener.failed(callbackCode);
	}

	@Override
	public final void handleMessage(Message msg) {
		// Opens the input dialog only when none is showing; a message that arrives meanwhile is
		// dropped.
		if (dialog == null) {
			appId = msg.arg1;
			callbackCode = msg.arg2;
			input = new EditText(context);
			dialog = new AlertDialog.Builder(context).setTitle("请输入激活码")
					.setView(input).setPositiveButton("确定", this)
					.setNegativeButton("取消", this).show();
			dialog.setOnDismissListener(this);
		}
	}

}
