/*
 * Covers the main menu's buttons against the save file: new game over a save, continue with a
 * good, cut or missing save, the more-games link, and the best score kept through an activity
 * restart. savedGame() gives a level 2 game with 3500 points, 33 stars and a best of 4321.
 */
package com.torvomex.android.xmxx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MenuTest extends GameTestBase {

	private static Save savedGame() {
		Save save = new Save();
		save.maxScore = 4321;
		save.tmpScore = 3500;
		save.score = 3500;
		save.level = 2;
		save.star = 33;
		save.ids = board("1.........", "2.........", "1134512345");
		return save;
	}

	@Test
	public void newGameOverASavedGameAsksFirst() throws Exception {
		write(savedGame());
		launchToMainMenu();

		// With a saved game present, new game asks first. The button at (360, 480) cancels and
		// stays in the menu.
		tap(240, 550);
		assertTrue(shows("showConfirmBox"));
		tap(360, 480);
		assertFalse(shows("showConfirmBox"));
		assertEquals(GdxGameFrame.STATE_MAIN_MENU, state());

		tap(240, 550);
		// Confirming with (120, 480) starts level 0 with its 1000 target and a fresh board of 100
		// blocks.
		tap(120, 480);
		assertEquals(GdxGameFrame.STATE_GAME, state());
		assertEquals(0, (int) field("level"));
		assertEquals(1000, frame.getCondition());
		assertTrue(showing(GdxGameFrame.ANI_START));
		assertEquals(100, frame.getBlockCount());
		// The new game is written at once, replacing the saved level 2.
		assertEquals(0, read().level);
	}

	@Test
	public void continueRestoresTheSavedGame() throws Exception {
		Save save = savedGame();
		continueGame(save);

		assertEquals(GdxGameFrame.STATE_GAME, state());
		assertEquals(2, (int) field("level"));
		assertEquals(3500, (int) field("score"));
		assertEquals(3500, (int) field("tmpScore"));
		assertEquals(33, (int) field("star"));
		assertArrayEquals(save.ids, ids());
	}

	@Test
	public void continueOverABrokenSaveKeepsTheGameAsItWas() throws Exception {
		Save save = savedGame();
		continueGame(save);
		// The pop menu's button at (240, 400) returns to the main menu while the level 2 game is
		// still held in memory.
		tap(40, 40);
		tap(240, 400);
		Save other = new Save();
		other.level = 5;
		other.star = 99;
		write(other);
		// The header alone takes 37 bytes, and each of the 100 cells adds at least one flag byte.
		// Cutting the file to 100 bytes therefore makes reading fail partway.
		try (RandomAccessFile file = new RandomAccessFile(activity.getFileStreamPath("R_"), "rw")) {
			file.setLength(100);
		}

		// Continue keeps level 2, 33 stars and the board from memory rather than anything from the
		// cut file, and no new-user event is logged.
		tap(240, 630);
		assertEquals(GdxGameFrame.STATE_GAME, state());
		assertEquals(2, (int) field("level"));
		assertEquals(33, (int) field("star"));
		assertArrayEquals(save.ids, ids());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingDataGA"))
			assertFalse(item.msg.contains("newuser"));
	}

	@Test
	public void continueWithNothingSavedStartsLevelOne() {
		launchToMainMenu();
		tap(240, 630);
		assertEquals(GdxGameFrame.STATE_GAME, state());
		assertEquals(0, (int) field("level"));
		assertEquals(100, frame.getBlockCount());
		assertTrue(showing(GdxGameFrame.ANI_START));
	}

	@Test
	public void moreGamesOpensTheBrowser() {
		launchToMainMenu();
		// The button at (430, 700) starts a view intent for a web page.
		tap(430, 700);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://m.play.cn", intent.getDataString());
	}

	@Test
	public void bestScoreIsKeptAcrossARestart() throws Exception {
		Save save = savedGame();
		save.maxScore = 3500;
		continueGame(save);
		// The two 1s at the bottom of column 0 score 2 * 2 * 5 = 20. That raises the best from
		// 3500 to 3520, which is saved right away.
		tapCell(0, 9);
		tapCell(0, 9);
		assertEquals(3500 + 2 * 2 * 5, read().maxScore);

		// The activity is torn down and a new one launched, so the best score can only come back
		// from the save file.
		controller.pause().stop().destroy();
		launchToMainMenu();
		assertEquals(3520, (int) field("maxScore"));
	}
}
