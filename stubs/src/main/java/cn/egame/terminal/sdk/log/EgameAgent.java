/*
 * Stand-in for the Egame SDK's usage log, which can't be had here. It sends nothing: each call is
 * written to the Android log under the tag "EgameAgent".
 */
package cn.egame.terminal.sdk.log;

import android.content.Context;
import android.util.Log;

public class EgameAgent {

	public static void onPause(Context context) {
		Log.i("EgameAgent", "onPause");
	}

	public static void onResume(Context context) {
		Log.i("EgameAgent", "onResume");
	}
}
