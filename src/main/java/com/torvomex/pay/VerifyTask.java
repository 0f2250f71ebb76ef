/*
 * Runnable that lets VerifyHandler run verifyKey on a new thread.
 */
package com.torvomex.pay;

final class VerifyTask implements Runnable {

	private VerifyHandler owner;

	VerifyTask(VerifyHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.verifyKey();
	}

}
