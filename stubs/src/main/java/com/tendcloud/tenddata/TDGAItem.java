/*
 * Stand-in for TalkingData's item events, which can't be had here: logged under the tag
 * "TalkingDataGA".
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {

	public static void onPurchase(String item, int number, double price) {
		Log.i(TalkingDataGA.TAG, "purchase " + item + " x" + number + " for " + price);
	}
}
