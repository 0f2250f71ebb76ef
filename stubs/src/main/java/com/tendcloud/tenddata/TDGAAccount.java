/*
 * Stand-in for the TalkingData game analytics account, which can't be had here: it logs what is
 * set on it under the tag "TalkingDataGA".
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {

	public enum AccountType {
		ANONYMOUS
	}

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		Log.i(TalkingDataGA.TAG, "account " + accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType type) {
		Log.i(TalkingDataGA.TAG, "account " + accountId + " type " + type);
	}

	public void setGameServer(String gameServer) {
		Log.i(TalkingDataGA.TAG, "account " + accountId + " server " + gameServer);
	}

	public void setLevel(int level) {
		Log.i(TalkingDataGA.TAG, "account " + accountId + " level " + level);
	}
}
