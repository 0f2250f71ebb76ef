package com.torvomex.android.xmxx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest extends GameTestBase {

	@Test
	public void showsLogoThenMainMenuThenStartsAGameOfOneHundredBlocks() {
		launch();
		assertEquals(GdxGameFrame.STATE_LOGO, state());
		frames(1000);
		assertEquals(GdxGameFrame.STATE_LOGO, state());
		frames(1300);
		assertEquals(GdxGameFrame.STATE_MAIN_MENU, state());

		tap(240, 550);
		assertEquals(GdxGameFrame.STATE_GAME, state());
		assertEquals(100, frame.getBlockCount());
	}
}
