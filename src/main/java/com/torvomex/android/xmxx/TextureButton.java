/*
 * Holds a screen button centred at (x, y) whose size comes from one region of a shared texture
 * array, chosen by the button's id, and tracks a pressed or checked state from touch events.
 * Drawing, sound and click handling all go to the listener, which receives the id, geometry, state
 * and the same texture array. touchDown and touchUp are fed in pairs: a plain button is
 * highlighted between them and cleared on release, while a checkbox changes state only on touchUp.
 */
package com.torvomex.android.xmxx;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TextureButton {
	/**
	 * Button ids; the id selects where the size comes from in the constructor and is passed back
	 * to the listener on click and render.
	 */
	public static final int BUTTON_NEWGAME = 0;
	public static final int BUTTON_CONTINUE = 1;
	public static final int BUTTON_MAINMENU_SHOP = 2;
	public static final int BUTTON_MOREGAME = 3;
	public static final int BUTTON_MAINMENU_POP = 4;
	public static final int BUTTON_GAME_POP = 5;
	public static final int BUTTON_GAME_SHOP = 6;
	public static final int BUTTON_ITEM_INTERCHANGE = 7;
	public static final int BUTTON_ITEM_SMASH = 8;
	public static final int BUTTON_QUIT_YES = 9;
	public static final int BUTTON_QUIT_NO = 10;
	public static final int BUTTON_SHOP_BUY_0 = 11;
	public static final int BUTTON_SHOP_BUY_1 = 12;
	public static final int BUTTON_SHOP_BUY_2 = 13;
	public static final int BUTTON_SHOP_BUY_3 = 14;
	public static final int BUTTON_SHOP_BUY_4 = 15;
	public static final int BUTTON_SHOP_BUY_5 = 16;
	public static final int BUTTON_STAR_USE = 17;
	public static final int BUTTON_PUSH_BUY = 18;
	public static final int BUTTON_POP_MAINMENU = 19;
	public static final int BUTTON_POP_SOUND = 20;
	public static final int BUTTON_POP_SHOP = 21;
	public static final int BUTTON_DIALOG_CLOSE = 22;
	public static final int BUTTON_BACK = 23;

	public static final float SELECED_SCALE = 1.2f;

	private TextureButtonListener buttonListener;

	private TextureRegion[] textureRegion;
	private int id;
	/**
	 * Centre of the button, not its corner; the touch handlers derive the hit rectangle from it.
	 */
	private int x, y;
	private boolean isCheckbox;
	/**
	 * For a plain button, true while a touch is held inside it; for a checkbox, the toggled
	 * checked state.
	 */
	private boolean isSeleced;
	private int width, height;

	public TextureButton(TextureRegion[] img_ui, int id, int x, int y,
			boolean isCheckbox, TextureButtonListener buttonListener) {
		this.textureRegion = img_ui;
		this.buttonListener = buttonListener;
		this.id = id;
		this.x = x;
		this.y = y;
		this.isCheckbox = isCheckbox;
		// Width and height are copied from the region that matches the id, so several ids share
		// one size; an id outside these cases leaves both at 0.
		switch (id) {
		case BUTTON_NEWGAME:
		case BUTTON_CONTINUE:
		case BUTTON_MAINMENU_SHOP:
			width = textureRegion[15].getRegionWidth();
			height = textureRegion[15].getRegionHeight();
			break;
		case BUTTON_MOREGAME:
			width = textureRegion[9].getRegionWidth();
			height = textureRegion[9].getRegionHeight();
			break;
		case BUTTON_MAINMENU_POP:
		case BUTTON_GAME_POP:
			width = textureRegion[2].getRegionWidth();
			height = textureRegion[2].getRegionHeight();
			break;
		case BUTTON_GAME_SHOP:
			width = textureRegion[53].getRegionWidth();
			height = textureRegion[53].getRegionHeight();
			break;
		case BUTTON_ITEM_INTERCHANGE:
			width = textureRegion[61].getRegionWidth();
			height = textureRegion[61].getRegionHeight();
			break;
		case BUTTON_ITEM_SMASH:
			width = textureRegion[62].getRegionWidth();
			height = textureRegion[62].getRegionHeight();
			break;
		case BUTTON_QUIT_YES:
			width = textureRegion[10].getRegionWidth();
			height = textureRegion[10].getRegionHeight();
			break;
		case BUTTON_QUIT_NO:
			width = textureRegion[11].getRegionWidth();
			height = textureRegion[11].getRegionHeight();
			break;
		case BUTTON_SHOP_BUY_0:
		case BUTTON_SHOP_BUY_1:
		case BUTTON_SHOP_BUY_2:
		case BUTTON_SHOP_BUY_3:
		case BUTTON_SHOP_BUY_4:
		case BUTTON_SHOP_BUY_5:
			width = textureRegion[14].getRegionWidth();
			height = textureRegion[14].getRegionHeight();
			break;
		case BUTTON_STAR_USE:
		case BUTTON_PUSH_BUY:
			width = textureRegion[3].getRegionWidth();
			height = textureRegion[3].getRegionHeight();
			break;
		case BUTTON_POP_MAINMENU:
		case BUTTON_POP_SOUND:
		case BUTTON_POP_SHOP:
			width = textureRegion[15].getRegionWidth();
			height = textureRegion[15].getRegionHeight();
			break;
		case BUTTON_DIALOG_CLOSE:
			width = textureRegion[66].getRegionWidth();
			height = textureRegion[66].getRegionHeight();
			break;
		case BUTTON_BACK:
			width = textureRegion[27].getRegionWidth();
			height = textureRegion[27].getRegionHeight();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the current selection so the listener can draw the pressed or checked look.
	 */
	public void render(SpriteBatch spriteBatch) {
		buttonListener.renderButton(id, x, y, width, height, isSeleced,
				spriteBatch, textureRegion);
	}

	public void touchDown(int x, int y) {
		if (!isCheckbox) {
			// The corner is the centre minus half the size, using integer division, so a button
			// 101 wide at x 200 spans 150 to 251.
			if (Assistant.insideRect(x, y, this.x - width / 2, this.y - height
					/ 2, width, height)) {
				// The sound plays only on the change into the pressed state, so repeated touchDown
				// calls inside the button stay silent.
				if (isSeleced == false) {
					buttonListener.playButtonSound();
				}
				isSeleced = true;
			} else {
				isSeleced = false;
			}
		}
	}

	public void touchUp(int x, int y) {
		// A release inside the rectangle counts as a click even if the press began elsewhere.
		if (Assistant.insideRect(x, y, this.x - this.width / 2, this.y
				- this.height / 2, this.width, this.height)) {
			buttonListener.clicked(id);
			if (isCheckbox) {
				buttonListener.playButtonSound();
				isSeleced = !isSeleced;
			}
		}
		// Plain buttons always drop their highlight on release, whether or not the release was
		// inside.
		if (!isCheckbox) {
			isSeleced = false;
		}
	}
}
