/*
 * Checks the two star-priced items on a saved four-row board of 1s and 2s: the shuffle at (370,
 * 90) and the hammer at (440, 90). Each test sets the stars and the item's use count in the save,
 * then uses the item. It checks the stars, the use count, the board and the save afterwards. A
 * further use then opens that item's buy box.
 */
package com.torvomex.android.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ItemTest extends GameTestBase {

	/**
	 * Rows 6 to 9 hold 40 blocks, all 1s and 2s.
	 */
	private static Save game(int star) {
		Save save = new Save();
		save.star = star;
		save.ids = board("1212121212", "2121212121", "1122112211", "2211221122");
		return save;
	}

	/**
	 * Tallies ids over the board. Slot 0 counts empty cells, so six slots cover ids 0 to 5.
	 */
	private int[] colourCounts() {
		int[] counts = new int[6];
		for (int[] row : ids())
			for (int id : row)
				counts[id]++;
		return counts;
	}

	@Test
	public void shuffleSpendsStarsAndMovesTheBlocksWithinTheirCells() throws Exception {
		Save save = game(20);
		save.interchangeConsume = 2;
		continueGame(save);
		// Each row array is cloned, so the comparison sees the Block objects each cell held before
		// the shuffle.
		Block[][] before = new Block[GdxGameFrame.ROW][];
		for (int row = 0; row < GdxGameFrame.ROW; row++)
			before[row] = map()[row].clone();
		int[] counts = colourCounts();

		// At use count 2 the shuffle spends 10 of the 20 stars. Colour totals stay the same,
		// filled cells stay filled, and at least one cell now holds a different Block object.
		tap(370, 90);
		assertEquals(10, (int) field("star"));
		assertEquals(3, (int) field("interchangeConsume"));
		assertTrue(Arrays.equals(counts, colourCounts()));
		boolean moved = false;
		for (int row = 0; row < GdxGameFrame.ROW; row++)
			for (int col = 0; col < GdxGameFrame.COL; col++) {
				assertEquals(before[row][col] == null, map()[row][col] == null);
				moved |= before[row][col] != map()[row][col];
			}
		assertTrue(moved);
		assertEquals(10, read().star);

		// A second shuffle leaves the stars at 10 and opens the shuffle's buy box instead.
		tap(370, 90);
		assertEquals(10, (int) field("star"));
		assertTrue(shows("showDialogBox"));
		assertEquals(GdxGameFrame.DIALOG_PUSH_INTERCHANGE, (int) field("index_dialogBox"));
	}

	@Test
	public void hammerMarksABlockFollowsTheTapAndSmashesTheMarkedOne() throws Exception {
		Save save = game(14);
		save.smashConsume = 2;
		continueGame(save);

		// Tapping the hammer arms it with a mark on an occupied cell. Tapping it again disarms it.
		tap(440, 90);
		assertEquals(GdxGameFrame.ITEM_SMASH, (int) field("itemIndex"));
		assertNotNull(map()[field("itemRow")][field("itemCol")]);
		tap(440, 90);
		assertEquals(GdxGameFrame.ITEM_NONE, (int) field("itemIndex"));

		tap(440, 90);
		// Picks a bottom-row cell other than the one already marked, so the next tap only moves
		// the mark there without smashing or charging.
		int col = (int) field("itemCol") == 9 && (int) field("itemRow") == 9 ? 0 : 9;
		tapCell(col, 9);
		assertEquals(col, (int) field("itemCol"));
		assertEquals(9, (int) field("itemRow"));
		assertEquals(14, (int) field("star"));
		// Tapping the marked cell smashes it, spending 8 stars at use count 2 (14 down to 6) and
		// leaving 39 of the 40 blocks.
		tapCell(col, 9);
		assertEquals(GdxGameFrame.ITEM_NONE, (int) field("itemIndex"));
		assertEquals(6, (int) field("star"));
		assertEquals(39, frame.getBlockCount());
		assertEquals(6, read().star);
		assertEquals(3, read().smashConsume);

		tap(440, 90);
		assertFalse(GdxGameFrame.ITEM_SMASH == (int) field("itemIndex"));
		assertEquals(GdxGameFrame.DIALOG_PUSH_SMASH, (int) field("index_dialogBox"));
		assertTrue(shows("showDialogBox"));
	}
}
