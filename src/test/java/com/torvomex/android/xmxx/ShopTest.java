/*
 * Checks buying stars through the pay SDK, which the harness resets to unpaid before each test. It
 * covers the shop's six packs and the buy boxes that items or a retry open when stars run short.
 * Unpaid, a purchase leaves an entry under the EgamePay log tag and adds nothing; after
 * setPaid(true) each pack adds its stars and the box's action goes ahead.
 */
package com.torvomex.android.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.egame.terminal.paysdk.EgamePay;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ShopTest extends GameTestBase {

	/**
	 * Stars added by each pack, in the shop's top-to-bottom order. buyPack taps the matching row
	 * at x 383.
	 */
	private static final int[] PACK_STARS = { 30, 68, 118, 228, 500, 888 };

	private int star() {
		return field("star");
	}

	private void buyPack(int pack) {
		tap(383, new int[] { 202, 299, 396, 493, 591, 689 }[pack]);
	}

	private int purchasesAsked() {
		return ShadowLog.getLogsForTag("EgamePay").size();
	}

	@Test
	public void shopPacksAreUnpaidByDefaultAndAddTheirStarsOncePaid() throws Exception {
		launchToMainMenu();
		tap(240, 710);
		assertTrue(shows("showShop"));
		int asked = purchasesAsked();
		buyPack(0);
		buyPack(5);
		// Two unpaid purchases add two log entries and leave the starting 20 stars.
		assertEquals(asked + 2, purchasesAsked());
		assertEquals(20, star());

		EgamePay.setPaid(true);
		int stars = 20;
		for (int pack = 0; pack < PACK_STARS.length; pack++) {
			buyPack(pack);
			stars += PACK_STARS[pack];
			assertEquals(stars, star());
		}
		// The total after all six packs is saved: 20 + 1832 = 1852.
		assertEquals(stars, read().star);
	}

	@Test
	public void gameTopBarOpensTheShop() {
		launchToMainMenu();
		tap(240, 550);
		tap(380, 33);
		assertTrue(shows("showShop"));
	}

	/** Opens an item's buy box with no stars, pays in it unpaid, then paid. */
	private void payInTheBuyBoxOf(int itemX, int dialog) throws Exception {
		Save save = new Save();
		save.ids = board("1212121212", "2121212121", "1122112211", "2211221122");
		continueGame(save);
		// With no stars, the item opens its buy box. Paying there unpaid keeps the box open with 0
		// stars, and paying once paid closes it.
		tap(itemX, 90);
		assertEquals(dialog, (int) field("index_dialogBox"));
		tap(240, 585);
		assertTrue(shows("showDialogBox"));
		assertEquals(0, star());

		EgamePay.setPaid(true);
		tap(240, 585);
		assertFalse(shows("showDialogBox"));
	}

	@Test
	public void shuffleBuyBoxPaysThenShuffles() throws Exception {
		payInTheBuyBoxOf(370, GdxGameFrame.DIALOG_PUSH_INTERCHANGE);
		// The box adds 228 stars, and the shuffle at use count 0 then spends 6 of them.
		assertEquals(228 - 6, star());
		assertEquals(1, (int) field("interchangeConsume"));
	}

	@Test
	public void hammerBuyBoxPaysThenTakesTheHammer() throws Exception {
		payInTheBuyBoxOf(440, GdxGameFrame.DIALOG_PUSH_SMASH);
		// Taking the hammer costs nothing until a block is smashed, so all 228 stars remain.
		assertEquals(228, star());
		assertEquals(GdxGameFrame.ITEM_SMASH, (int) field("itemIndex"));
	}

	@Test
	public void retryBuyBoxPaysThenRetriesTheLevel() throws Exception {
		Save save = new Save();
		save.level = 2;
		save.star = 5;
		save.ids = board("..45......", "1123452345");
		continueGame(save);
		// As in BoardTest, the pair of 1s leaves ten blocks and misses the target. The retry box's
		// pay button then leads to the star buy box, since only 5 stars are held.
		tapCell(0, 9);
		tapCell(0, 9);
		renderUntil("showDialogBox", true, 8000);
		tap(240, 585);
		assertEquals(GdxGameFrame.DIALOG_PUSH_STAR, (int) field("index_dialogBox"));

		EgamePay.setPaid(true);
		tap(240, 585);
		assertFalse(shows("showDialogBox"));
		// 5 held, plus 228 bought, minus 6 for the retry at use count 0.
		assertEquals(5 + 228 - 6, star());
		assertEquals(1, (int) field("starConsume"));
		assertEquals(100, frame.getBlockCount());
	}
}
