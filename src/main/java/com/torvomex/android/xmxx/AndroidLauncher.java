/*
 * Starts the libGDX game on Android: onCreate sets up analytics, builds the GdxGameFrame, hands it
 * to the backend as both the game and the input processor, then sets up the payment SDK.
 */
package com.torvomex.android.xmxx;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.egame.terminal.paysdk.EgamePay;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.tendcloud.tenddata.TalkingDataGA;

public class AndroidLauncher extends AndroidApplication {

	private GdxGameFrame frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", "egame");
		
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		frame = new GdxGameFrame(this);
		initialize(frame, config);
		getInput().setInputProcessor(frame);
		
		EgamePay.init(this);
	}

	// 游戏顶层调用,可用作在游戏外拦截返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so pressing back does not close the
		// activity; other keys report false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key release is consumed too, so it behaves the same as onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return false;
	}
}
