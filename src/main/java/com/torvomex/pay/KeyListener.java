/*
 * Receives the outcome of an activation-key entry; each call carries the request code.
 */
package com.torvomex.pay;

public interface KeyListener {

	void succeed(int callbackCode);

	void failed(int callbackCode);

	void invalid(int callbackCode);

	void back(int callbackCode);

}
