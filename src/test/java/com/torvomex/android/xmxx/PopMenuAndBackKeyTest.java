/*
 * Exercises the pop menu, the shop and the back key. Sound is checked by counting the sounds the
 * audio backend's SoundPool has played. Also covered are the way back to the main menu, the order
 * in which back closes the shop and then the pop menu, and an exit prompt whose dialog can be
 * cancelled.
 */
package com.torvomex.android.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;

import com.badlogic.gdx.Gdx;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class PopMenuAndBackKeyTest extends GameTestBase {

	/**
	 * Reaches the SoundPool held by Gdx.audio and reads the list of sounds that Robolectric's
	 * shadow recorded for it.
	 */
	private int soundsPlayed() {
		SoundPool pool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
		return ReflectionHelpers.<List<?>>getField(Shadow.extract(pool), "playedSounds").size();
	}

	@Test
	public void popMenuInAGameTurnsSoundOffAndReturnsToTheMainMenu() throws Exception {
		Save save = new Save();
		save.ids = board("1212121212", "2121212121", "1122112211", "2211221122");
		continueGame(save);
		int played = soundsPlayed();
		// While sound is on, tapping a block plays a sound.
		tapCell(0, 8);
		assertTrue(soundsPlayed() > played);

		tap(40, 40);
		assertTrue(shows("showPopMenu"));
		// In the pop menu, (240, 500) turns sound off and (440, 35) closes the menu.
		tap(240, 500);
		assertFalse(this.<Boolean>field("soundEnabled"));
		tap(440, 35);
		assertFalse(shows("showPopMenu"));
		played = soundsPlayed();
		// A full select-and-pop then plays nothing, and the sound setting is saved as off.
		tapCell(0, 9);
		tapCell(0, 9);
		assertEquals(played, soundsPlayed());
		assertFalse(read().sound);

		tap(40, 40);
		tap(240, 400);
		assertFalse(shows("showPopMenu"));
		assertEquals(GdxGameFrame.STATE_MAIN_MENU, state());
	}

	@Test
	public void popMenuShopAndTheirBackButtonsFromTheMainMenu() {
		launchToMainMenu();
		tap(450, 30);
		assertTrue(shows("showPopMenu"));
		tap(240, 600);
		assertTrue(shows("showShop"));
		tap(440, 35);
		assertFalse(shows("showShop"));
		assertTrue(shows("showPopMenu"));
		tap(440, 35);
		assertFalse(shows("showPopMenu"));
	}

	@Test
	public void backKeyClosesTheTopmostBoxThenOpensThePopMenuInAGame() {
		launchToMainMenu();
		tap(240, 550);
		assertEquals(GdxGameFrame.STATE_GAME, state());
		// In a game the back key opens the pop menu. Later presses close the shop first, then the
		// pop menu, and the activity does not finish.
		back();
		assertTrue(shows("showPopMenu"));
		tap(240, 600);
		back();
		assertFalse(shows("showShop"));
		assertTrue(shows("showPopMenu"));
		back();
		assertFalse(shows("showPopMenu"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backKeyInTheMainMenuAsksToExitAndTheExitServiceCanCancel() {
		launchToMainMenu();
		back();
		assertTrue(shows("showConfirmBox"));
		assertEquals(GdxGameFrame.CONFIRM_EXIT, (int) field("index_confirmBox"));
		back();
		assertFalse(shows("showConfirmBox"));

		// Confirming exit shows an Android dialog. Its negative button cancels, leaving the
		// activity running in the main menu.
		back();
		tap(120, 480);
		assertFalse(shows("showConfirmBox"));
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		frames(50);
		assertFalse(activity.isFinishing());
		assertEquals(GdxGameFrame.STATE_MAIN_MENU, state());
	}
}
