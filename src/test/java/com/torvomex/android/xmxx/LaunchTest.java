/*
 * Checks start-up and the activity lifecycle. The logo shows for at least two seconds before the
 * main menu, and the new-game button at (240, 550) deals 100 blocks. Pausing or resuming the
 * activity reaches both analytics agents, which is detected through their log messages.
 */
package com.torvomex.android.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends GameTestBase {

	/** Whether the message is logged within a second: libGDX pauses the game on the GL view's own thread. */
	private boolean logged(String tag, String message) throws InterruptedException {
		long end = System.currentTimeMillis() + 1000;
		do {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
				if (item.msg.equals(message))
					return true;
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	@Test
	public void showsLogoThenMainMenuThenStartsAGameOfOneHundredBlocks() {
		long start = System.currentTimeMillis();
		launch();
		assertTrue(RuntimeEnvironment.getApplication() instanceof CmgameApplication);
		assertEquals(GdxGameFrame.STATE_LOGO, state());
		renderUntil("state", GdxGameFrame.STATE_MAIN_MENU, 5000);
		// The two-second minimum is measured from before launch, so it includes the logo and the
		// wait for the menu.
		assertTrue(System.currentTimeMillis() - start >= 2000);

		tap(240, 550);
		assertEquals(GdxGameFrame.STATE_GAME, state());
		assertEquals(100, frame.getBlockCount());
	}

	@Test
	public void pausingAndResumingReachTheAnalytics() throws InterruptedException {
		launchToMainMenu();
		ShadowLog.clear();
		controller.pause();
		assertTrue(logged("TalkingDataGA", "onPause"));
		assertTrue(logged("EgameAgent", "onPause"));
		controller.resume();
		// One frame is rendered after resume before the resume messages are looked for.
		frame();
		assertTrue(logged("TalkingDataGA", "onResume"));
		assertTrue(logged("EgameAgent", "onResume"));
	}
}
