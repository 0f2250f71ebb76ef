/*
 * Drives the board through the shared Robolectric harness. Each test writes a save with a chosen
 * layout and continues it from the main menu. It then taps cells and renders frames until the
 * frame's fields reach the expected values. Selection, popping with column collapse, the praise
 * animations, the level target, the clear bonus and the retry or lost paths after a missed target
 * are all checked, both in memory and in the save read back.
 */
package com.torvomex.android.xmxx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest extends GameTestBase {

	/**
	 * Running score and score start equal at tmpScore, with 20 stars. The rows fill the bottom of
	 * the board through board(), so fewer than ten strings leave the top rows empty.
	 */
	private static Save game(int level, int tmpScore, String... rows) {
		Save save = new Save();
		save.level = level;
		save.tmpScore = tmpScore;
		save.score = tmpScore;
		save.star = 20;
		save.ids = board(rows);
		return save;
	}

	/**
	 * Counts the marked blocks over the whole map, skipping empty cells.
	 */
	private int selected() {
		int count = 0;
		for (Block[] row : map())
			for (Block block : row)
				if (block != null && block.isSelected())
					count++;
		return count;
	}

	@Test
	public void selectsAGroupThenPopsItAndClosesTheEmptyColumn() throws Exception {
		// Cell (1,9) holds a 2 with no neighbour of the same id, so tapping it selects nothing.
		// Cell (0,9) then selects the three 1s in column 0, rows 7 to 9.
		continueGame(game(0, 0, "1.........", "1345234535", "1234523455"));

		tapCell(1, 9);
		assertEquals(0, selected());
		assertEquals(0, (int) field("predictedCount"));

		tapCell(0, 9);
		assertEquals(3, selected());
		assertEquals(3, (int) field("predictedCount"));

		// A second tap inside the selected group pops it. Three blocks score 3 * 3 * 5 = 45, and
		// the score counts up over several frames, hence renderUntil.
		tapCell(0, 8);
		settle();
		renderUntil("tmpScore", 45, 2000);
		// Column 0 is now empty, so every remaining column shifts one place left and the rightmost
		// column is left empty.
		int[][] after = board("345234535.", "234523455.");
		assertArrayEquals(after, ids());
		// Three blocks are fewer than the eight that earn the first praise, so no praise animation
		// is queued.
		assertFalse(showing(GdxGameFrame.ANI_GOOD));
		Save saved = read();
		assertArrayEquals(after, saved.ids);
		// Only the sum of tmpScore and addScore is asserted, so the check holds however the saved
		// total is split between the two.
		assertEquals(45, saved.tmpScore + saved.addScore);
	}

	@Test
	public void praisesGroupsOfEightTwelveSixteenAndTwenty() throws Exception {
		// Column 0 holds eight 1s, columns 1 and 2 twelve 2s, columns 3 and 4 sixteen 3s, and
		// columns 5 and 6 twenty 4s. Columns 7 to 9 alternate, so no two neighbours there match.
		// Each pop empties the leftmost columns and the rest shift left, so in this layout the
		// next group lands at (0,9).
		continueGame(game(0, 0, ".....44151", ".....44515", "1..3344151", "1..3344515", "1223344151",
				"1223344515", "1223344151", "1223344515", "1223344151", "1223344515"));
		int[] praise = { GdxGameFrame.ANI_GOOD, GdxGameFrame.ANI_NICE, GdxGameFrame.ANI_GREAT, GdxGameFrame.ANI_PERFECT };
		for (int k = 0; k < praise.length; k++) {
			tapCell(0, 9);
			tapCell(0, 9);
			assertTrue(showing(praise[k]));
			// Waits for the falling and shifting to finish, because taps during movement are not
			// taken.
			settle();
		}
	}

	@Test
	public void passingTheTargetPlaysTheWinAnimation() throws Exception {
		// Four connected 1s score 4 * 4 * 5 = 80, taking the score from 990 to 1070, past the 1000
		// target that level 0 has in MenuTest.
		continueGame(game(0, 990, "1.........", "1.........", "1133......"));
		tapCell(0, 9);
		tapCell(0, 9);
		// The win animation waits for the counted-up score to pass the target, not for the tap
		// itself.
		assertFalse(showing(GdxGameFrame.ANI_WIN));
		renderUntil("tmpScore", 1070, 2000);
		assertTrue(showing(GdxGameFrame.ANI_WIN));
	}

	@Test
	public void clearingTheBoardAddsTheFullBonusAndStartsTheNextLevelWithTheScoreKept() throws Exception {
		// Fifteen 1s fill the board, so one pop clears it: 15 * 15 * 5 = 1125 points plus the 2000
		// clear bonus.
		continueGame(game(0, 0, ".....11111", "1111111111"));
		tapCell(0, 9);
		tapCell(0, 9);
		renderUntil("level", 1, 6000);
		assertEquals(15 * 15 * 5 + 2000, (int) field("score"));
		// Level 1 has a target of 3000 and is dealt a fresh board of 100 blocks.
		assertEquals(3000, frame.getCondition());
		assertEquals(100, frame.getBlockCount());
		assertEquals(1, read().level);
	}

	@Test
	public void tenLeftEarnNoBonusAndAMissedTargetOffersARetryForStars() throws Exception {
		// The pair of 1s scores 2 * 2 * 5 = 20 and leaves ten blocks, which earns no bonus. The
		// level ends far short of its target, and the star retry box opens.
		Save save = game(2, 0, "..45......", "1123452345");
		save.star = 9;
		save.starConsume = 2;
		continueGame(save);
		tapCell(0, 9);
		tapCell(0, 9);
		renderUntil("showDialogBox", true, 8000);
		assertEquals(GdxGameFrame.DIALOG_STAR, (int) field("index_dialogBox"));
		assertEquals(20, (int) field("tmpScore"));

		// With starConsume at 2 the retry spends all 9 stars and raises the count to 3. It keeps
		// level 2 and deals a new board of 100 blocks.
		tap(240, 585);
		assertFalse(shows("showDialogBox"));
		assertEquals(0, (int) field("star"));
		assertEquals(2, (int) field("level"));
		assertEquals(100, frame.getBlockCount());
		assertEquals(3, read().starConsume);
	}

	@Test
	public void quittingAMissedLevelPlaysTheLostAnimationAndResetsToLevelOne() throws Exception {
		// Popping the pair leaves one block, which earns 1980 of the 2000 bonus and still misses
		// the level 8 target.
		Save save = game(8, 0, "112.......");
		save.star = 5;
		continueGame(save);
		tapCell(0, 9);
		tapCell(0, 9);
		renderUntil("showDialogBox", true, 6000);
		assertEquals(20 + 1980, (int) field("tmpScore"));

		// With only 5 stars the retry box's pay button leads to the star buy box. Two back presses
		// return to the retry box and then open a confirm box, and a third back press closes it.
		tap(240, 585);
		assertEquals(GdxGameFrame.DIALOG_PUSH_STAR, (int) field("index_dialogBox"));
		back();
		assertEquals(GdxGameFrame.DIALOG_STAR, (int) field("index_dialogBox"));
		back();
		assertTrue(shows("showConfirmBox"));
		back();
		assertFalse(shows("showConfirmBox"));

		// The button at (400, 230) opens the quit confirm, and (120, 480) accepts it. The lost
		// animation plays, then the main menu returns with level 0 both in memory and in the save.
		tap(400, 230);
		assertEquals(GdxGameFrame.CONFIRM_QUIT, (int) field("index_confirmBox"));
		tap(120, 480);
		assertTrue(showing(GdxGameFrame.ANI_LOST));
		renderUntil("state", GdxGameFrame.STATE_MAIN_MENU, 5000);
		assertEquals(0, (int) field("level"));
		assertEquals(0, read().level);
	}
}
