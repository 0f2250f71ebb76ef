/*
 * Runs a libGDX tile-clearing game on a 10 by 10 grid. Each frame, render draws the logo, the main
 * menu or the game screen in a fixed 480 by 854 layout scaled to the device, then stacks the pop
 * menu, shop, dialog and confirm overlays on top. Touch and back-key handlers send input to the
 * topmost overlay, or else to the current state's buttons and blocks; buttons call back into
 * renderButton and clicked, and animations call back into renderAnimation and end(Animation).
 * Tapping a block selects its same-id group, and tapping it again clears the group for count *
 * count * 5 points; repairMap then drops blocks down, closes empty columns and starts the
 * end-of-board award chain once no pair remains. Stars pay for retries, shuffles and smashes and
 * are bought through the payment callbacks, while save and load keep progress in a private record
 * file whose field order both must share.
 */
package com.torvomex.android.xmxx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.torvomex.pay.UnitedListener;
import com.torvomex.pay.UnitedPay;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The one frame object serves as the application, the input processor, the button and animation
 * listener, and the receiver of both sets of payment callbacks, so every one of those paths works
 * on the same fields below.
 */
public class GdxGameFrame extends ApplicationAdapter implements InputProcessor, TextureButtonListener, AnimationListener, UnitedListener, EgamePayListener{
	/**
	 * Design resolution: every layout coordinate is given in this space with y growing downward,
	 * and resize scales it to the real surface.
	 */
	public static final int SCREEN_ORIGINAL_WIDTH = 480;
	public static final int SCREEN_ORIGINAL_HEIGHT = 854;
	public static final int ROW = 10;
	public static final int COL = 10;
	
	/**
	 * Values for itemIndex; ITEM_SMASH means a smash target has been chosen but not yet confirmed.
	 */
	public static final int ITEM_NONE = 0;
	public static final int ITEM_SMASH = 1;
	
	/**
	 * Purchase ids passed to pay and kept in feeId while a purchase is pending, with FEE_ID_NONE
	 * meaning none is pending. The last three are the in-dialog top-ups, whose success also
	 * retries the action that lacked stars.
	 */
	public static final int FEE_ID_NONE = 0;
	public static final int FEE_ID_1 = 1;
	public static final int FEE_ID_2 = 2;
	public static final int FEE_ID_3 = 3;
	public static final int FEE_ID_4 = 4;
	public static final int FEE_ID_5 = 5;
	public static final int FEE_ID_6 = 6;
	public static final int FEE_ID_4_STAR = 7;
	public static final int FEE_ID_4_INTERCHANGE = 8;
	public static final int FEE_ID_4_SMASH = 9;
	
	/**
	 * Values for index_dialogBox, which decide what renderDialogBox draws and which buttons touch
	 * input reaches.
	 */
	public static final int DIALOG_STAR = 0;
	public static final int DIALOG_PUSH_STAR = 1;
	public static final int DIALOG_PUSH_INTERCHANGE = 2;
	public static final int DIALOG_PUSH_SMASH = 3;
	
	/**
	 * Values for index_confirmBox, which decide what the YES button does in clicked.
	 */
	public static final int CONFIRM_QUIT = 0;
	public static final int CONFIRM_NEWGAME = 1;
	public static final int CONFIRM_EXIT = 2;
	
	/**
	 * Name of the private app file that save writes and load reads.
	 */
	private static final String RECORD_NAME = "R_";
	
	/**
	 * Star prices per use, indexed by the matching use counter and clamped to the last entry: the
	 * first retry costs 6, the second 7, the third 9, and every later one 12.
	 */
	public static final int[] STAR_CONSUME = { 6, 7, 9, 12 };
	public static final int[] INTERCHANGE_CONSUME = { 6, 7, 10, 15 };
	public static final int[] SMASH_CONSUME = { 5, 6, 8, 10 };
	
	/**
	 * STATE_GAME_CONTINUE is only an argument to setState; setState stores STATE_GAME in its
	 * place.
	 */
	public static final int STATE_LOGO = 0;
	public static final int STATE_MAIN_MENU = 1;
	public static final int STATE_GAME = 2;
	public static final int STATE_GAME_CONTINUE = 3;

	/**
	 * Animation ids are passed to new Animation and handed back in renderAnimation and
	 * end(Animation), where they pick what is drawn and what happens next.
	 */
	public static final int ANI_WIN = 0;
	public static final int ANI_GOOD = 1;
	public static final int ANI_NICE = 2;
	public static final int ANI_GREAT = 3;
	public static final int ANI_PERFECT = 4;
	public static final int ANI_LOST = 5;
	public static final int ANI_START = 6;
	public static final int ANI_ADD_SCORE = 7;
	public static final int ANI_ADD_AWARD = 8;
	public static final int ANI_BLOCK_TWINKLE = 9;
	public static final int ANI_COUNT_TWINKLE = 10;
	public static final int ANI_SCORE_SCALE = 11;
	
	/**
	 * Indexes into sounds. create loads sound k from "sounds/k.mp3", so this order must match the
	 * file numbering.
	 */
	public static final int SOUND_BROKEN = 0;
	public static final int SOUND_BUTTON = 1;
	public static final int SOUND_CLEAR = 2;
	public static final int SOUND_INTERCHANGE = 3;
	public static final int SOUND_LOST = 4;
	public static final int SOUND_SMASH = 5;
	public static final int SOUND_SELECTED = 6;
	public static final int SOUND_WIN = 7;

	/**
	 * End-of-board bonus, indexed by how many leftover blocks have been broken. With 0 left the
	 * bonus is 2000, with 3 left it is 1820, and with 10 or more the index runs past the table and
	 * the bonus is 0.
	 */
	private static final int[] award = { 2000, 1980, 1920, 1820, 1680, 1500, 1280, 1020, 720, 380 };
	/**
	 * Per-frame x,y offsets for the img_ani_b menu animation. Its 10 rows match the 10 frames
	 * loaded into img_ani_b, and index_antb indexes both.
	 */
	private static final int[][] ANI_B = {
		new int[2],
		new int[]{-3, 15},
		new int[]{-2, 33},
		new int[]{-12, 58},
		new int[]{-9, 45},
		new int[]{5, 26},
		new int[]{-7, 15},
		new int[]{-6, 5},
		new int[]{-5, -3},
		new int[]{-1, -9}
	};
	/**
	 * Per-frame x,y offsets for the img_ani_g frames: 8 rows to match the 8 frames, indexed by
	 * index_antg.
	 */
	private static final int[][] ANI_G = {
		new int[2],
		new int[]{1, -1},
		new int[]{4, -1},
		new int[]{-2, -1},
		new int[]{-10, -2},
		new int[]{-2, -1},
		new int[]{4, -1},
		new int[]{1, -1}
	};
	
	
	
	
	/**
	 * Current screen: STATE_LOGO, STATE_MAIN_MENU or STATE_GAME. It is changed only through
	 * setState.
	 */
	private int state;
	/**
	 * Grid cell of the block chosen for the pending smash. It only has meaning while itemIndex is
	 * ITEM_SMASH.
	 */
	private int itemCol;
	private int itemRow;
	/**
	 * Zero-based level; displays and analytics use level + 1.
	 */
	private int level;
	/**
	 * Score banked at the start of the current level. initMap resets tmpScore to it, so a retry
	 * replays the level from this value.
	 */
	private int score;
	/**
	 * Counts of paid retries, interchanges and smashes, used to index the price tables and reset
	 * to zero when a new run starts.
	 */
	private int starConsume;
	private int interchangeConsume;
	private int smashConsume;
	/**
	 * Score shown on screen; render moves points into it from addScore at most 3 per frame.
	 */
	private int tmpScore;
	/**
	 * Points earned but not yet shown. render drains them into tmpScore, and the award path banks
	 * all of them at once when ANI_ADD_AWARD ends.
	 */
	private int addScore;
	/**
	 * Best total seen. addScore, load and save keep it at least tmpScore + addScore.
	 */
	private int maxScore;
	/**
	 * Size of the currently selected group, or 0 when nothing is selected; it drives the preview
	 * of the points a second tap would give.
	 */
	private int predictedCount;
	/**
	 * Blocks left when the board ran out of pairs, shown during the award phase.
	 */
	private int blockCount;
	/**
	 * Number of leftover blocks broken so far in the award phase; it indexes award.
	 */
	private int awardIndex;
	private int itemIndex = ITEM_NONE;
	private int index_confirmBox;
	private int index_dialogBox;
	private int index_logo;
	private int index_antg;
	private int index_antb;
	/**
	 * Passed to every Block when it is created or loaded.
	 */
	private int offsetY;
	/**
	 * Star balance. New players start with 20, the same amount load reports as the new-user
	 * reward.
	 */
	private int star = 20;
	/**
	 * Frame counter for the hammer rotation over a smash target; it counts down from 0 to -45 and
	 * then restarts.
	 */
	private int smashAniIndex;
	/**
	 * Purchase in progress, or FEE_ID_NONE. pay ignores new requests until success or cancel
	 * clears it.
	 */
	private int feeId;
	
	private boolean soundEnabled = true;
	private boolean showShop;
	private boolean showPopMenu;
	private boolean showTip;
	/**
	 * Set once a board exists, either by resetMap or by a successful load. It decides whether
	 * NEWGAME asks for confirmation and whether CONTINUE reloads the record.
	 */
	private boolean isLoaded;
	/**
	 * hideBlock and hideCount are set from the twinkle animations in renderAnimation, which blink
	 * the board and the block count during the award phase.
	 */
	private boolean hideBlock;
	private boolean hideCount;
	private boolean showAward;
	/**
	 * True while render breaks the leftover blocks one per timer tick; item and block input is
	 * ignored meanwhile.
	 */
	private boolean account;
	private boolean showConfirmBox;
	private boolean showDialogBox;
	/**
	 * Flipped on every antTimer expiry in the game state; it makes the smash button pulse while a
	 * smash is pending.
	 */
	private boolean twinkle;
	
	/**
	 * Device size over design size on each axis; touch handlers divide by these to get back to
	 * design coordinates.
	 */
	private float heightScaling;
	private float widthScaling;
	/**
	 * Scale of the score digits, driven by the ANI_SCORE_SCALE animation.
	 */
	private float scoreScale = 1.0f;
	
	/**
	 * Each logo image stays for 2000 ms.
	 */
	private CountdownTimer logoTimer;
	/**
	 * Shared by the main-menu frame animation, the game-state twinkle and the award phase's block
	 * breaking. It is restarted on every expiry, so each of those steps once per period.
	 */
	private CountdownTimer antTimer;
	
	/**
	 * Board stored as map[row][col], where null marks an empty cell. Row 0 is the top, since
	 * repairMap makes blocks fall toward higher rows.
	 */
	private Block[][] map;
	private SpriteBatch batch;
	/**
	 * Scaling transform from design coordinates to the surface, rebuilt by resize.
	 */
	private Matrix4 matrix4;
	
	private Sound[] sounds;
	
	/**
	 * Live animations: render draws them, and end(Animation) removes each one as it finishes.
	 */
	private ArrayList<Animation> aniList;
	/**
	 * Particle effects from broken blocks; they are disposed only when initMap runs or the main
	 * menu is entered.
	 */
	private ArrayList<ParticleEffect> particleList;
	
	private Texture[] img_logo;
	private Texture img_mbg;
	private Texture img_bg;
	private Texture mask;
	private TextureRegion[] img_block;
	private TextureRegion[] img_ui;
	private TextureRegion[] num_b;
	private TextureRegion[] num_c;
	private TextureRegion[] num_m;
	private TextureRegion[] num_r;
	private TextureRegion[] num_w;
	private TextureRegion[] img_ani_b;
	private TextureRegion[] img_ani_g;
	
	/**
	 * Indexed by the TextureButton id constants.
	 */
	private TextureButton[] textureButton;
	
	/**
	 * Order id of the pending purchase, shared by the charge-request and charge-success analytics
	 * calls.
	 */
	private String uuid;
	
	private TDGAAccount tdAccount;
	private Activity activity;
	
	/**
	 * Registers this frame as the payment helper's listener at construction time, before create
	 * runs.
	 */
	public GdxGameFrame(Activity activity) {
		this.activity = activity;
		UnitedPay.getInstance(activity, this, null);
	}
	
	/**
	 * Builds every resource the other methods assume: sounds, textures, atlases, buttons and the
	 * empty grid. load has to come after map and offsetY are set, since a saved board replaces map
	 * and is built with offsetY, and the analytics account gets level + 1 only after load has
	 * restored level.
	 */
	@Override
	public void create() {
		// A 70% opaque black sheet drawn beneath overlays. At 512 by 1024 it is larger than the
		// 480 by 854 design area, so it covers the whole screen.
		Pixmap pix = new Pixmap(512, 1024, Pixmap.Format.RGBA8888);
		pix.setColor(new Color(0f, 0f, 0f, 0.7f));
		pix.fillRectangle(0, 0, 512, 1024);
		
		sounds = new Sound[8];
		for (int k = 0; k < sounds.length; k++)
			sounds[k] = Gdx.audio.newSound(Gdx.files.internal("sounds/" + k + ".mp3"));
		aniList = new ArrayList<Animation>();
		particleList = new ArrayList<ParticleEffect>();
		mask = new Texture(pix);
		logoTimer = new CountdownTimer(2000);
		antTimer = new CountdownTimer(200);
		matrix4 = new Matrix4();
		map = new Block[ROW][COL];
		batch = new SpriteBatch();
		img_logo = new Texture[1];
		img_mbg = new Texture(Gdx.files.internal("menubg.jpg"));
		img_bg = new Texture(Gdx.files.internal("bg.jpg"));
		img_block = new TextureRegion[6];
		img_ui = new TextureRegion[68];
		img_ani_b = new TextureRegion[10];
		img_ani_g = new TextureRegion[8];
		num_b = new TextureRegion[10];
		num_c = new TextureRegion[10];
		num_m = new TextureRegion[10];
		num_r = new TextureRegion[10];
		num_w = new TextureRegion[10];
		textureButton = new TextureButton[24];
		offsetY = 364;
		
		for (int k = 0; k < img_logo.length; k++)
			img_logo[k] = new Texture(Gdx.files.internal("logo" + k + ".png"));
		
		// Regions are looked up by name plus index, so each array index equals the number in the
		// atlas region name.
		TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("block.pack"));
		for (int k = 0; k < img_block.length; k++)
			img_block[k] = atlas.findRegion("block" + k);
		
		atlas = new TextureAtlas(Gdx.files.internal("xmxx.pack"));
		for (int k = 0; k < img_ui.length; k++)
			img_ui[k] = atlas.findRegion("ui" + k);
		for (int k = 0; k < img_ani_b.length; k++)
			img_ani_b[k] = atlas.findRegion("anib" + k);
		for (int k = 0; k < img_ani_g.length; k++)
			img_ani_g[k] = atlas.findRegion("anig" + k);
		// Five digit fonts, each indexed by digit value 0 to 9 as drawTextureNumber expects.
		for (int k = 0; k < 10; k++) {
			num_b[k] = atlas.findRegion("numb" + k);
			num_c[k] = atlas.findRegion("numc" + k);
			num_m[k] = atlas.findRegion("numm" + k);
			num_r[k] = atlas.findRegion("numr" + k);
			num_w[k] = atlas.findRegion("numw" + k);
		}
		
		// Each button is stored at the index of its own id, so the render and touch code can fetch
		// it by constant; every one gets this frame as the listener for drawing and clicks.
		textureButton[TextureButton.BUTTON_NEWGAME] = new TextureButton(img_ui, TextureButton.BUTTON_NEWGAME, 240, 550, false, this);
		textureButton[TextureButton.BUTTON_CONTINUE] = new TextureButton(img_ui, TextureButton.BUTTON_CONTINUE, 240, 630, false, this);
		textureButton[TextureButton.BUTTON_MAINMENU_SHOP] = new TextureButton(img_ui, TextureButton.BUTTON_MAINMENU_SHOP, 240, 710, false, this);
		textureButton[TextureButton.BUTTON_MAINMENU_POP] = new TextureButton(img_ui, TextureButton.BUTTON_MAINMENU_POP, 450, 30, false, this);
		textureButton[TextureButton.BUTTON_MOREGAME] = new TextureButton(img_ui, TextureButton.BUTTON_MOREGAME, 430, 700, false, this);
		textureButton[TextureButton.BUTTON_GAME_POP] = new TextureButton(img_ui, TextureButton.BUTTON_GAME_POP, 40, 40, false, this);
		textureButton[TextureButton.BUTTON_GAME_SHOP] = new TextureButton(img_ui, TextureButton.BUTTON_GAME_SHOP, 380, 33, false, this);
		textureButton[TextureButton.BUTTON_ITEM_INTERCHANGE] = new TextureButton(img_ui, TextureButton.BUTTON_ITEM_INTERCHANGE, 370, 90, false, this);
		textureButton[TextureButton.BUTTON_ITEM_SMASH] = new TextureButton(img_ui, TextureButton.BUTTON_ITEM_SMASH, 440, 90, true, this);
		textureButton[TextureButton.BUTTON_QUIT_YES] = new TextureButton(img_ui, TextureButton.BUTTON_QUIT_YES, 120, 480, false, this);
		textureButton[TextureButton.BUTTON_QUIT_NO] = new TextureButton(img_ui, TextureButton.BUTTON_QUIT_NO, 360, 480, false, this);
		textureButton[TextureButton.BUTTON_SHOP_BUY_0] = new TextureButton(img_ui, TextureButton.BUTTON_SHOP_BUY_0, 383, 202, false, this);
		textureButton[TextureButton.BUTTON_SHOP_BUY_1] = new TextureButton(img_ui, TextureButton.BUTTON_SHOP_BUY_1, 383, 299, false, this);
		textureButton[TextureButton.BUTTON_SHOP_BUY_2] = new TextureButton(img_ui, TextureButton.BUTTON_SHOP_BUY_2, 383, 396, false, this);
		textureButton[TextureButton.BUTTON_SHOP_BUY_3] = new TextureButton(img_ui, TextureButton.BUTTON_SHOP_BUY_3, 383, 493, false, this);
		textureButton[TextureButton.BUTTON_SHOP_BUY_4] = new TextureButton(img_ui, TextureButton.BUTTON_SHOP_BUY_4, 383, 591, false, this);
		textureButton[TextureButton.BUTTON_SHOP_BUY_5] = new TextureButton(img_ui, TextureButton.BUTTON_SHOP_BUY_5, 383, 689, false, this);
		textureButton[TextureButton.BUTTON_STAR_USE] = new TextureButton(img_ui, TextureButton.BUTTON_STAR_USE, 240, 585, false, this);
		textureButton[TextureButton.BUTTON_PUSH_BUY] = new TextureButton(img_ui, TextureButton.BUTTON_PUSH_BUY, 240, 585, false, this);
		textureButton[TextureButton.BUTTON_POP_MAINMENU] = new TextureButton(img_ui, TextureButton.BUTTON_POP_MAINMENU, 240, 400, false, this);
		textureButton[TextureButton.BUTTON_POP_SOUND] = new TextureButton(img_ui, TextureButton.BUTTON_POP_SOUND, 240, 500, true, this);
		textureButton[TextureButton.BUTTON_POP_SHOP] = new TextureButton(img_ui, TextureButton.BUTTON_POP_SHOP, 240, 600, false, this);
		textureButton[TextureButton.BUTTON_DIALOG_CLOSE] = new TextureButton(img_ui, TextureButton.BUTTON_DIALOG_CLOSE, 400, 230, false, this);
		textureButton[TextureButton.BUTTON_BACK] = new TextureButton(img_ui, TextureButton.BUTTON_BACK, 440, 35, false, this);

		// load runs before setState so that a saved level, score and board are in place before any
		// screen is shown.
		load();
		setState(STATE_LOGO);
		
		// The device id serves as an anonymous analytics account.
		tdAccount = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(activity));
		tdAccount.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
		tdAccount.setGameServer("1.0");
		tdAccount.setLevel(level + 1);
	}
	
	/**
	 * Builds a non-uniform scale from the design size to the surface size. For a 1080 by 1920
	 * surface, widthScaling = 1080 / 480 = 2.25 and heightScaling = 1920 / 854 ≈ 2.248, so the
	 * layout stretches to fill the screen.
	 */
	@Override
	public void resize(int width, int height) {
		widthScaling = width / (float)SCREEN_ORIGINAL_WIDTH;
		heightScaling = height / (float)SCREEN_ORIGINAL_HEIGHT;

		matrix4.setToScaling(widthScaling,  heightScaling, 1);
	}

	/**
	 * Draws one frame under the scaling matrix: the current state first, then the overlays in the
	 * order pop menu, shop, dialog, confirm, so the last one drawn is the one touch input handles
	 * first. In the game state this method also advances the timers, the score count-up, the award
	 * phase and the animations, so game logic moves only as fast as frames are drawn.
	 */
	@Override
	public void render() {
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();
		batch.setTransformMatrix(matrix4);

		
		switch (state) {
		case STATE_LOGO:
			drawTexture(batch, img_logo[index_logo], (SCREEN_ORIGINAL_WIDTH - img_logo[index_logo].getWidth()) / 2,
					(SCREEN_ORIGINAL_HEIGHT - img_logo[index_logo].getHeight()) / 2);
			// Each logo stays until its 2000 ms run out; with a single logo, the main menu follows
			// after two seconds.
			if (logoTimer.getSurplusMillis() == 0) {
				if (index_logo < img_logo.length - 1) {
					index_logo++;
					logoTimer.reset();
					logoTimer.start();
				} else
					setState(STATE_MAIN_MENU);
			}
			break;
			
		case STATE_MAIN_MENU: {			
			drawTexture(batch, img_mbg, 0, 0);
			drawTextureRegion(batch, img_ui[44], 240, 5, 1, true, false);
			drawTextureNumber(batch, num_w, 172, 13, maxScore, 1, false);
			drawTextureRegion(batch, img_ui[16], (SCREEN_ORIGINAL_WIDTH - img_ui[16].getRegionWidth()) / 2, 300, 1, false, false);
			// Each frame image and its table offset are read with the same index, so img_ani_g and
			// ANI_G must keep the same length, as must img_ani_b and ANI_B.
			drawTextureRegion(batch, img_ani_g[index_antg], 270 + ANI_G[index_antg][0], 240 + ANI_G[index_antg][1], 1, false, false);
			drawTextureRegion(batch, img_ani_b[index_antb], 20 + ANI_B[index_antb][0], 400 + ANI_B[index_antb][1], 1, false, false);

			textureButton[TextureButton.BUTTON_NEWGAME].render(batch);
			textureButton[TextureButton.BUTTON_CONTINUE].render(batch);
			textureButton[TextureButton.BUTTON_MAINMENU_SHOP].render(batch);
			textureButton[TextureButton.BUTTON_MAINMENU_POP].render(batch);
			textureButton[TextureButton.BUTTON_MOREGAME].render(batch);
			
			// Every 200 ms both menu animations step one frame, wrapping to 0 at the end of their
			// arrays.
			if (antTimer.getSurplusMillis() == 0) {
				antTimer.reset();
				antTimer.start();
				
				index_antg++;
				index_antb++;
				
				if (index_antg >= img_ani_g.length)
					index_antg = 0;
				if (index_antb >= img_ani_b.length)
					index_antb = 0;
			}
			
		} break;
		
		case STATE_GAME: {
			// True only for the frame in which antTimer expired; the award phase uses it to break
			// at most one block per tick.
			boolean timeout = false;
			if (antTimer.getSurplusMillis() == 0) {
				antTimer.reset();
				antTimer.start();
				timeout = true;
				
				twinkle = !twinkle;
			}
			
			// Pending points move into the shown score at most 3 per frame and pause while a
			// blocking animation runs. Crossing the target fires win once: with a target of 1000,
			// tmpScore 998 and addScore 10, this frame reaches 1001 and win runs, while later
			// frames start above 1000 and skip it.
			if (addScore > 0 && !blocked()) {
				int tmp = tmpScore;
				tmpScore += Math.min(3, addScore);
				addScore -= Math.min(3, addScore);
				
				if (tmp < getCondition() && tmpScore >= getCondition())
					win();
			}
			drawTexture(batch, img_bg, 0, 0);
			
			textureButton[TextureButton.BUTTON_GAME_POP].render(batch);
			textureButton[TextureButton.BUTTON_GAME_SHOP].render(batch);
			textureButton[TextureButton.BUTTON_ITEM_INTERCHANGE].render(batch);
			textureButton[TextureButton.BUTTON_ITEM_SMASH].render(batch);
			
			drawTextureRegion(batch, img_ui[1], 240, 100, 1, true, false);
			drawTextureNumber(batch, num_b, 160, 21, level + 1, 1, false);
			drawTextureNumber(batch, num_b, 160, 60, getCondition(), 1, false);
			drawTextureNumber(batch, num_m, 240, 157, tmpScore, scoreScale, true);
			
			// Preview for a selected group: the count, then count * count * 5 points. The count is
			// right-aligned to x 180 by moving 24 left per digit, and the icon after the points
			// moves 24 right per digit; a group of 12 starts at x 132 and shows 720, with the icon
			// at 332.
			if (predictedCount > 0) {
				drawTextureNumber(batch, num_b, 180 - Assistant.getDigit(predictedCount) * 24, 252, predictedCount, 1, false);
				drawTextureRegion(batch, img_ui[45], 190, 248, 1, false, false);
				drawTextureNumber(batch, num_b, 255, 252, predictedCount * predictedCount * 5, 1, false);
				drawTextureRegion(batch, img_ui[46], 260 + Assistant.getDigit(predictedCount * predictedCount * 5) * 24, 250, 1, false, false);
			}
				
			// Award phase: each tick breaks the first leftover block in row-major order and counts
			// it in awardIndex. When a tick finds no block, the timer returns to 200 ms and the
			// bonus for awardIndex is credited; a bonus of 0 goes straight to end() through
			// addScore.
			if (account) {
				if (timeout) {
					boolean breaked = false;
					for (int row = 0; row < ROW && !breaked; row++) {
						for (int col = 0; col < COL && !breaked; col++) {
							if (map[row][col] != null) {
								awardIndex++;
								ParticleEffect particleEffect = new ParticleEffect();
								particleEffect.load(Gdx.files.internal(map[row][col].getId() + ".p"), Gdx.files.internal(""));
								// Block positions are top-down design coordinates while particles
								// use the library's bottom-up space, so y is flipped; both axes
								// are also offset by 24 from the block's position.
								particleEffect.setPosition(map[row][col].getX() + 24, SCREEN_ORIGINAL_HEIGHT - (map[row][col].getY() + 24));
								particleEffect.start();
								particleList.add(particleEffect);
								map[row][col] = null;
								breaked = true;
								playSound(SOUND_BROKEN);
								
								// Once 10 blocks are gone no bonus remains, so the rest break on a
								// 50 ms tick.
								if (awardIndex >= award.length)
									antTimer.setMillis(50);
							}
						}
					}
					
					if (!breaked) {
						antTimer.setMillis(200);
						addScore(awardIndex < award.length ? award[awardIndex] : 0, 240, 427, true);
						account = false;
					}
				}
			}

			if (!hideBlock) {
				for (int row = 0; row < ROW; row++) {
					for (int col = 0; col < COL; col++) {
						if (map[row][col] != null)
							map[row][col].render(batch, img_block);
					}
				}
			}
			
			// The bonus is drawn for the current awardIndex, so it falls as leftovers break; the
			// leftover count below it blinks with hideCount.
			if (showAward) {
				drawTextureRegion(batch, img_ui[49], 160, 318, 1, false, false);
				drawTextureNumber(batch, num_b, 270, 328, awardIndex < award.length ? award[awardIndex] : 0, 1, false);
				
				if (!hideCount) {
					drawTextureRegion(batch, img_ui[51], 160, 400, 1, false, false);
					drawTextureNumber(batch, num_b, 270, 405, blockCount, 1, false);
				}
			}
			
			for (int k = 0; k < particleList.size(); k++)
			    particleList.get(k).draw(batch, Gdx.graphics.getDeltaTime());
			
			// While a smash target is pending, this shows its price and swings the hammer over the
			// block. The hammer is mirrored for blocks right of x 240, and a smash effect plays at
			// the target every 45 frames.
			if (itemIndex == ITEM_SMASH && map[itemRow][itemCol] != null) {
				drawTextureRegion(batch, img_ui[63], 60, 250, 1, false, false);
				drawTextureRegion(batch, img_ui[64], 320, 250, 1, false, false);
				drawTextureNumber(batch, num_b, 285, 255, SMASH_CONSUME[Math.min(smashConsume, SMASH_CONSUME.length - 1)], 1.3f, true);
				
				smashAniIndex--;
				
				if (smashAniIndex <= -45) {
					smashAniIndex = 0;

					ParticleEffect particleEffect = new ParticleEffect();
					particleEffect.load(Gdx.files.internal("smash.p"), Gdx.files.internal(""));
					particleEffect.setPosition(map[itemRow][itemCol].getX() + 24, SCREEN_ORIGINAL_HEIGHT - (map[itemRow][itemCol].getY() + 24));
					particleEffect.start();
					particleList.add(particleEffect);
				}

				drawTextureRegion(batch, img_block[Block.BLOCK_SELECTED], map[itemRow][itemCol].getX(), map[itemRow][itemCol].getY(), 1, false, false);

				drawRotateTextureRegion(batch, img_ui[67], map[itemRow][itemCol].getX() - 10, map[itemRow][itemCol].getY() - 20, 79, 44,
						map[itemRow][itemCol].getX() > 240, smashAniIndex);
			}
			
			// After an interchange the tip shows the price just paid, because useInterchange has
			// already advanced interchangeConsume by one.
			if (showTip) {
				drawTextureRegion(batch, img_ui[63], 60, 250, 1, false, false);
				drawTextureRegion(batch, img_ui[64], 320, 250, 1, false, false);
				drawTextureNumber(batch, num_b, 285, 255, INTERCHANGE_CONSUME[Math.min(interchangeConsume - 1, INTERCHANGE_CONSUME.length - 1)], 1.3f, true);
			}
			
			// k advances only when render returns false. On true the same slot is read again,
			// which keeps the walk correct when the animation has been removed from the list
			// during the call.
			for (int k = 0; k < aniList.size();) {
				if (!aniList.get(k).render(batch))
					++k;
			}
		} break;
		}
		
		if (showPopMenu)
			renderPopMenu();
		
		if (showShop)
			renderShop();
		
		if (showDialogBox)
			renderDialogBox();
		
		if (showConfirmBox)
			renderConfirmBox();

		batch.end();
	}
	
	/**
	 * Draws the shop over the dimming mask: fixed figures in two columns, the back button and six
	 * buy buttons, whose prices renderButton draws.
	 */
	public void renderShop() {
		drawTexture(batch, mask, 0, 0);
		drawTextureRegion(batch, img_ui[0], 240, 60, 1, true, false);
		
		drawTextureNumber(batch, num_c, 100, 188, 20, 1, false);
		drawTextureNumber(batch, num_c, 100, 285, 40, 1, false);
		drawTextureNumber(batch, num_c, 100, 382, 60, 1, false);
		drawTextureNumber(batch, num_c, 100, 479, 100, 1, false);
		drawTextureNumber(batch, num_c, 100, 577, 200, 1, false);
		drawTextureNumber(batch, num_c, 100, 675, 300, 1, false);

		drawTextureNumber(batch, num_c, 245, 188, 10, 1, false);
		drawTextureNumber(batch, num_c, 245, 285, 28, 1, false);
		drawTextureNumber(batch, num_c, 245, 382, 58, 1, false);
		drawTextureNumber(batch, num_c, 245, 479, 128, 1, false);
		drawTextureNumber(batch, num_c, 245, 577, 300, 1, false);
		drawTextureNumber(batch, num_c, 245, 675, 588, 1, false);
		
		textureButton[TextureButton.BUTTON_BACK].render(batch);
		textureButton[TextureButton.BUTTON_SHOP_BUY_0].render(batch);
		textureButton[TextureButton.BUTTON_SHOP_BUY_1].render(batch);
		textureButton[TextureButton.BUTTON_SHOP_BUY_2].render(batch);
		textureButton[TextureButton.BUTTON_SHOP_BUY_3].render(batch);
		textureButton[TextureButton.BUTTON_SHOP_BUY_4].render(batch);
		textureButton[TextureButton.BUTTON_SHOP_BUY_5].render(batch);
	}
	
	/**
	 * Draws either the retry offer with its current star price or the top-up offer shared by the
	 * three DIALOG_PUSH cases. Touch input reaches only the buttons drawn here.
	 */
	public void renderDialogBox() {
		drawTexture(batch, mask, 0, 0);
		drawTextureRegion(batch, img_ui[7], 240, 200, 1, true, false);
		
		textureButton[TextureButton.BUTTON_DIALOG_CLOSE].render(batch);
		
		switch (index_dialogBox) {
		case DIALOG_STAR:
			drawTextureRegion(batch, img_ui[17], 240, 250, 1, true, false);
			drawTextureRegion(batch, img_ui[8], 240, 340, 1, true, false);
			drawTextureRegion(batch, img_ui[54], 100, 640, 1, false, false);
			drawTextureRegion(batch, img_ui[55], 310, 640, 1, false, false);
			// Uses the same clamped index as useStar, so the price shown is the one useStar will
			// charge.
			drawTextureNumber(batch, num_b, 275, 640, STAR_CONSUME[Math.min(starConsume, STAR_CONSUME.length - 1)], 1, true);
			
			textureButton[TextureButton.BUTTON_STAR_USE].render(batch);
			break;
			
		case DIALOG_PUSH_STAR: case DIALOG_PUSH_INTERCHANGE: case DIALOG_PUSH_SMASH:
			drawTextureRegion(batch, img_ui[5], 240, 250, 1, true, false);
			
			drawTextureRegion(batch, img_ui[19], 170, 345, 0.8f, true, false);
			drawTextureRegion(batch, img_ui[21], 175, 440, 0.8f, true, false);
			
			drawTextureNumber(batch, num_r, 210, 390, 100, 1, false);
			drawTextureNumber(batch, num_r, 210, 480, 128, 1, false);
			
			drawTextureRegion(batch, img_ui[23], 205, 400, 1, true, false);
			
			drawTextureRegion(batch, img_ui[22], 345, 387, 1, true, false);
			drawTextureRegion(batch, img_ui[22], 345, 477, 1, true, false);
			
			drawTextureRegion(batch, img_ui[56], 240, 630, 1, true, false);
			
			textureButton[TextureButton.BUTTON_PUSH_BUY].render(batch);
			break;			
		}
	}
	
	/**
	 * The confirm box is drawn above everything else. Its message depends on index_confirmBox, and
	 * clicked acts on the same index.
	 */
	public void renderConfirmBox() {
		drawTexture(batch, mask, 0, 0);
		drawTextureRegion(batch, img_ui[6], 240, 300, 1, true, false);
		
		switch (index_confirmBox) {
		case CONFIRM_QUIT:
			drawTextureRegion(batch, img_ui[57], 240, 330, 1, true, false);
			break;
			
		case CONFIRM_NEWGAME:
			drawTextureRegion(batch, img_ui[58], 240, 360, 1, true, false);
			break;
			
		case CONFIRM_EXIT:
			drawTextureRegion(batch, img_ui[65], 240, 360, 1, true, false);
			break;		
		}
		
		textureButton[TextureButton.BUTTON_QUIT_YES].render(batch);
		textureButton[TextureButton.BUTTON_QUIT_NO].render(batch);
	}
	
	/**
	 * The pop menu is drawn over the menu background rather than the mask, so it hides the screen
	 * beneath it completely.
	 */
	public void renderPopMenu() {
		drawTexture(batch, img_mbg, 0, 0);
		
		drawTextureRegion(batch, img_ui[43], 240, 0, 1, true, false);
		textureButton[TextureButton.BUTTON_BACK].render(batch);

		textureButton[TextureButton.BUTTON_POP_MAINMENU].render(batch);
		textureButton[TextureButton.BUTTON_POP_SOUND].render(batch);
		textureButton[TextureButton.BUTTON_POP_SHOP].render(batch);
	}
	
	/**
	 * When sound is turned off in the pop menu, play is skipped entirely; soundEnabled is saved
	 * with the record.
	 */
	public void playSound(int id) {
		if (soundEnabled)
			sounds[id].play();
	}
	
	/**
	 * Adds four ANI_WIN animations that differ only in their opening delay task, each ending in a
	 * delay of Long.MAX_VALUE; aniList.clear in initMap or on entering the main menu removes them.
	 * The level does not change here, only in end() once the board is finished.
	 */
	public void win() {
		Animation ani = new Animation(ANI_WIN, 240, 300, 10, 0, false, this);

		ani.addTask(AnimationTask.scale(1, 1, 100, 1));
		ani.addTask(AnimationTask.delay(1000, 1, 0, false, 1));
		ani.addTask(AnimationTask.moveAndScale(420, 75, 0.4f, 1, 200, 0));
		ani.addTask(AnimationTask.delay(Long.MAX_VALUE, 1, 0, false, 0));

		aniList.add(ani);
				
		Animation ani1 = new Animation(ANI_WIN, 240, 300, 10, 0, false, this);

		ani1.addTask(AnimationTask.delay(100, 1, 0, true, 0));
		ani1.addTask(AnimationTask.scale(1, 1, 100, 1));
		ani1.addTask(AnimationTask.delay(800, 1, 0, false, 1));
		ani1.addTask(AnimationTask.moveAndScale(420, 75, 0.4f, 1, 200, 0));
		ani1.addTask(AnimationTask.delay(Long.MAX_VALUE, 1, 0, false, 0));

		aniList.add(ani1);
				
		Animation ani2 = new Animation(ANI_WIN, 240, 300, 10, 0, false, this);

		ani2.addTask(AnimationTask.delay(200, 1, 0, true, 0));
		ani2.addTask(AnimationTask.scale(1, 1, 100, 1));
		ani2.addTask(AnimationTask.delay(600, 1, 0, false, 1));
		ani2.addTask(AnimationTask.moveAndScale(420, 75, 0.4f, 1, 200, 0));
		ani2.addTask(AnimationTask.delay(Long.MAX_VALUE, 1, 0, false, 0));

		aniList.add(ani2);
				
		Animation ani3 = new Animation(ANI_WIN, 240, 300, 10, 0, false, this);

		ani3.addTask(AnimationTask.delay(300, 1, 0, true, 0));
		ani3.addTask(AnimationTask.scale(1, 1, 100, 1));
		ani3.addTask(AnimationTask.delay(400, 1, 0, false, 1));
		ani3.addTask(AnimationTask.moveAndScale(420, 75, 0.4f, 1, 200, 0));
		ani3.addTask(AnimationTask.delay(Long.MAX_VALUE, 1, 0, false, 0));

		aniList.add(ani3);
		
		playSound(SOUND_WIN);
	}
	
	/**
	 * Charges the current interchange price and shuffles the board. Every block is collected, then
	 * each occupied cell takes a random one from the list and that block is told to move by the
	 * gap between its old and new cell. Empty cells stay empty, so only ids change places. With
	 * too few stars the top-up dialog opens instead, and its success path calls this method again.
	 */
	public void useInterchange() {
		int consume = INTERCHANGE_CONSUME[Math.min(interchangeConsume, INTERCHANGE_CONSUME.length - 1)];
		
		if (star >= consume) {
			star -= consume;
			interchangeConsume++;
			
			ArrayList<Block> list = new ArrayList<Block>();
			
			for (int row = 0; row < ROW; row++) {
				for (int col = 0; col < COL; col++) {
					if (map[row][col] != null)
						list.add(map[row][col]);
				}
			}
			
			for (int row = 0; row < ROW; row++) {
				for (int col = 0; col < COL; col++) {
					if (map[row][col] != null) {
						// Removing from the list places each block exactly once. A block taken
						// from row 2, col 5 into row 0, col 1 moves by 1 - 5 = -4 columns and 0 -
						// 2 = -2 rows.
						map[row][col] = list.remove(Assistant.getRandomInt(0, list.size() - 1));
						map[row][col].move(col - map[row][col].getCol(), row - map[row][col].getRow());
					}
				}
			}
			
			showTip = true;
			playSound(SOUND_INTERCHANGE);
			save();
			// repairMap runs here to check whether the shuffled board still has a pair; if it has
			// none, the award phase starts.
			repairMap();
			tdAccount.setLevel(level + 1);
			TDGAItem.onPurchase("interchange_" + consume, 1, consume);
		} else {
			index_dialogBox = DIALOG_PUSH_INTERCHANGE;
			showDialogBox = true;
		}
	}
	
	/**
	 * Picks a random block as the smash target but charges nothing yet; stars are taken only when
	 * the player taps that same block in touchDown. The price check here uses the same clamped
	 * index as that charge.
	 */
	public void useSmash() {
		showTip = false;
		
		if (star >= SMASH_CONSUME[Math.min(smashConsume, SMASH_CONSUME.length - 1)]) {
			// Takes the index-th occupied cell in row-major order. With 5 blocks and index 2, the
			// third block met becomes the target, and both loops stop once index drops below 0.
			int index = Assistant.getRandomInt(0, getBlockCount() - 1);
			
			for (int row = 0; row < ROW && index >= 0; row++) {
				for (int col = 0; col < COL && index >= 0; col++) {
					if (map[row][col] != null) {
						if (index == 0) {
							itemCol = col;
							itemRow = row;
						}
						index--;
					}
				}
			}
			itemIndex = ITEM_SMASH;
			smashAniIndex = 0;
		} else {
			index_dialogBox = DIALOG_PUSH_SMASH;
			showDialogBox = true;
		}
	}
	
	/**
	 * Buys a retry: charges the current price, then initMap deals a new board and resets tmpScore
	 * to the score banked at level start.
	 */
	public void useStar() {
		int consume = STAR_CONSUME[Math.min(starConsume, STAR_CONSUME.length - 1)];
		
		if (star >= consume) {
			star -= consume;
			starConsume++;
			initMap();
			save();
			tdAccount.setLevel(level + 1);
			TDGAItem.onPurchase("retry_" + consume, 1, consume);
		} else {
			index_dialogBox = DIALOG_PUSH_STAR;
			showDialogBox = true;
		}
	}

	/**
	 * Runs once the award bonus is settled. Below the target it offers the retry dialog; otherwise
	 * tmpScore becomes the banked score, the level advances and a fresh board is dealt.
	 */
	public void end() {
		if (tmpScore < getCondition()) {
			index_dialogBox = DIALOG_STAR;
			showDialogBox = true;
		} else {
			score = tmpScore;
			level++;
			initMap();
			
			TDGAMission.onCompleted(String.valueOf(level));
			TDGAMission.onBegin(String.valueOf(level + 1));
			
			save();
		}
	}
	
	/**
	 * A positive amount starts a flying-number animation and adds to the pending total that render
	 * drains, and maxScore may rise at once. Zero ends the level straight away, which happens when
	 * the award phase finds 10 or more leftovers.
	 */
	public void addScore(int score, int x, int y, boolean award) {
		if (score > 0) {
			Animation ani = new Animation(award ? ANI_ADD_AWARD : ANI_ADD_SCORE, x, y, 1, 0, true, this);
			
			ani.addTask(AnimationTask.move(240, 160, 1, 500, 0));
			
			aniList.add(ani);
			addScore += score;
			
			if (tmpScore + addScore > maxScore)
				maxScore = tmpScore + addScore;
		} else {
			end();
		}
	}

	/**
	 * Passes the lifecycle pause on to both analytics agents; resume below does the same for
	 * resuming.
	 */
	@Override
	public void pause() {
		TalkingDataGA.onPause(activity);
		EgameAgent.onPause(activity);
	}
		

	@Override
	public void resume() {
		TalkingDataGA.onResume(activity);
		EgameAgent.onResume(activity);
	}

	/**
	 * Back closes the topmost layer, checked in the order confirm, dialog, shop, pop menu. On the
	 * retry dialog it asks to quit instead of closing, and on the top-up offer for a retry it
	 * returns to the retry dialog. With no overlay open, the main menu asks to exit and the game
	 * opens the pop menu. Every key is reported as handled.
	 */
	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Input.Keys.BACK) {
			if (showConfirmBox) {
				showConfirmBox = false;
			} else if (showDialogBox) {
				if (index_dialogBox == DIALOG_STAR) {
					index_confirmBox = CONFIRM_QUIT;
					showConfirmBox = true;
				} else if (index_dialogBox == DIALOG_PUSH_STAR)
					index_dialogBox = DIALOG_STAR;
				else
					showDialogBox = false;
			} else if (showShop) {
				showShop = false;
			} else if (showPopMenu) {
				showPopMenu = false;
			} else {
				switch (state) {
				case STATE_MAIN_MENU:
					index_confirmBox = CONFIRM_EXIT;
					showConfirmBox = true;
					break;
					
				case STATE_GAME:
					showPopMenu = true;
					break;
				}
			}
		}
		return true;
	}

	@Override
	public boolean keyUp(int keycode) {
		return true;
	}

	@Override
	public boolean keyTyped(char character) {
		return true;
	}

	/**
	 * Converts the touch to design coordinates by dividing by the scaling; screen y already grows
	 * downward like the layout, so no flip is needed. Only the topmost overlay's buttons receive
	 * the touch.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		int x = (int)(screenX / widthScaling), y = (int)(screenY / heightScaling);

		if (showConfirmBox) {
			textureButton[TextureButton.BUTTON_QUIT_YES].touchDown(x, y);
			textureButton[TextureButton.BUTTON_QUIT_NO].touchDown(x, y);
		} else if (showDialogBox) {
			textureButton[TextureButton.BUTTON_DIALOG_CLOSE].touchDown(x, y);
			
			switch (index_dialogBox) {
			case DIALOG_STAR:
				textureButton[TextureButton.BUTTON_STAR_USE].touchDown(x, y);
				break;

			case DIALOG_PUSH_STAR: case DIALOG_PUSH_INTERCHANGE: case DIALOG_PUSH_SMASH:
				textureButton[TextureButton.BUTTON_PUSH_BUY].touchDown(x, y);
				break;
			}
			
		} else if (showShop) {
			textureButton[TextureButton.BUTTON_BACK].touchDown(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_0].touchDown(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_1].touchDown(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_2].touchDown(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_3].touchDown(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_4].touchDown(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_5].touchDown(x, y);
		} else if (showPopMenu) {
			textureButton[TextureButton.BUTTON_BACK].touchDown(x, y);
			textureButton[TextureButton.BUTTON_POP_MAINMENU].touchDown(x, y);
			textureButton[TextureButton.BUTTON_POP_SOUND].touchDown(x, y);
			textureButton[TextureButton.BUTTON_POP_SHOP].touchDown(x, y);
		} else {
			// A touched block ends the whole dispatch, so the selection is not cleared afterwards
			dispatch: switch (state) {
			case STATE_MAIN_MENU:
				textureButton[TextureButton.BUTTON_NEWGAME].touchDown(x, y);
				textureButton[TextureButton.BUTTON_CONTINUE].touchDown(x, y);
				textureButton[TextureButton.BUTTON_MAINMENU_SHOP].touchDown(x, y);
				textureButton[TextureButton.BUTTON_MAINMENU_POP].touchDown(x, y);
				textureButton[TextureButton.BUTTON_MOREGAME].touchDown(x, y);
				break;

			case STATE_GAME:
				textureButton[TextureButton.BUTTON_GAME_POP].touchDown(x, y);
				textureButton[TextureButton.BUTTON_GAME_SHOP].touchDown(x, y);

				// Item buttons and blocks ignore touches while a blocking animation runs or the
				// award phase is active, and blocks also wait until none of them is still moving.
				if (!blocked() && !account) {
					textureButton[TextureButton.BUTTON_ITEM_INTERCHANGE].touchDown(x, y);
					textureButton[TextureButton.BUTTON_ITEM_SMASH].touchDown(x, y);
				}
				
				if (!blocked() && !isMoving() && !account) {
					for (int row = 0; row < ROW; row++) {
						for (int col = 0; col < COL; col++) {
							if (map[row][col] != null) {
								if (map[row][col].touch(x, y)) {									
									// With a smash pending, tapping the target confirms it and
									// charges the price, while tapping any other block only moves
									// the target there.
									if (itemIndex == ITEM_SMASH) {
										if (itemRow == row && itemCol == col) {
											int consume = SMASH_CONSUME[Math.min(smashConsume, SMASH_CONSUME.length - 1)];
											
											itemIndex = ITEM_NONE;
											star -= consume;
											smashConsume++;

											ParticleEffect particleEffect = new ParticleEffect();
											particleEffect.load(Gdx.files.internal(map[row][col].getId() + ".p"), Gdx.files.internal(""));
											particleEffect.setPosition(map[row][col].getX() + 24, SCREEN_ORIGINAL_HEIGHT - (map[row][col].getY() + 24));
											particleEffect.start();
											particleList.add(particleEffect);
											map[row][col] = null;
											playSound(SOUND_SMASH);
											repairMap();
											save();
											tdAccount.setLevel(level + 1);
											TDGAItem.onPurchase("smash_" + consume, 1, consume);
											break dispatch;
										} else {
											itemRow = row;
											itemCol = col;
											break dispatch;
										}
									} else {
										// A second tap on a selected group clears it. Groups of 2
										// or more score count * count * 5, so 4 blocks give 80,
										// and groups of 8, 12, 16, or 20 and more also show a
										// rising grade of praise animation.
										if (map[row][col].isSelected()) {
											int count = detonateSelected();
											
											if (count > 1) {
												addScore(count * count * 5, x, y, false);
											}
												
											if (count >= 20) {
												Animation ani = new Animation(ANI_PERFECT, 240, 300, 10, 0, false, this);
												
												ani.addTask(AnimationTask.scale(1, 1, 100, 0));
												ani.addTask(AnimationTask.delay(1000, 1, 50, false, 0));
												ani.addTask(AnimationTask.delay(1000, 0, 0, false, 0));
												aniList.add(ani);
											} else if (count >= 16) {
												Animation ani = new Animation(ANI_GREAT, 240, 300, 10, 0, false, this);
												
												ani.addTask(AnimationTask.scale(1, 1, 100, 0));
												ani.addTask(AnimationTask.delay(1000, 1, 50, false, 0));
												ani.addTask(AnimationTask.delay(1000, 0, 0, false, 0));
												aniList.add(ani);
											} else if (count >= 12) {
												Animation ani = new Animation(ANI_NICE, 240, 300, 10, 0, false, this);
												
												ani.addTask(AnimationTask.scale(1, 1, 100, 0));
												ani.addTask(AnimationTask.delay(1000, 1, 50, false, 0));
												ani.addTask(AnimationTask.delay(1000, 0, 0, false, 0));
												aniList.add(ani);
											} else if (count >= 8) {
												Animation ani = new Animation(ANI_GOOD, 240, 300, 10, 0, false, this);
												
												ani.addTask(AnimationTask.scale(1, 1, 100, 0));
												ani.addTask(AnimationTask.delay(1000, 1, 50, false, 0));
												ani.addTask(AnimationTask.delay(1000, 0, 0, false, 0));
												aniList.add(ani);
											}
										} else {
											// Tapping an unselected block first drops any old
											// selection, then selects the block's group when it
											// has at least one same-id neighbour.
											clearSelected();
											int count = searchSameIdBlock(map[row][col].getId(), col, row, true);
											
											if (count > 1) {
												showTip = false;
												predictedCount = count;
												playSound(SOUND_SELECTED);
											}
										}
									}

									// Every handled block tap saves the board before leaving the
									// dispatch.
									save();
									break dispatch;
								}
							}
						}
					}

					// A touch on the game board that hits no block clears the selection.
					clearSelected();
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Routes releases to the same buttons as touchDown; blocks act on press only, so they get
	 * nothing here.
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		int x = (int)(screenX / widthScaling), y = (int)(screenY / heightScaling);
		
		if (showConfirmBox) {
			textureButton[TextureButton.BUTTON_QUIT_YES].touchUp(x, y);
			textureButton[TextureButton.BUTTON_QUIT_NO].touchUp(x, y);
		} else if (showDialogBox) {
			textureButton[TextureButton.BUTTON_DIALOG_CLOSE].touchUp(x, y);
			switch (index_dialogBox) {
			case DIALOG_STAR:
				textureButton[TextureButton.BUTTON_STAR_USE].touchUp(x, y);
				break;

			case DIALOG_PUSH_STAR: case DIALOG_PUSH_INTERCHANGE: case DIALOG_PUSH_SMASH:
				textureButton[TextureButton.BUTTON_PUSH_BUY].touchUp(x, y);
				break;
			}
		} else if (showShop) {
			textureButton[TextureButton.BUTTON_BACK].touchUp(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_0].touchUp(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_1].touchUp(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_2].touchUp(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_3].touchUp(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_4].touchUp(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_5].touchUp(x, y);
		} else if (showPopMenu) {
			textureButton[TextureButton.BUTTON_BACK].touchUp(x, y);
			textureButton[TextureButton.BUTTON_POP_MAINMENU].touchUp(x, y);
			textureButton[TextureButton.BUTTON_POP_SOUND].touchUp(x, y);
			textureButton[TextureButton.BUTTON_POP_SHOP].touchUp(x, y);
		} else {
			switch (state) {
			case STATE_MAIN_MENU:
				textureButton[TextureButton.BUTTON_NEWGAME].touchUp(x, y);
				textureButton[TextureButton.BUTTON_CONTINUE].touchUp(x, y);
				textureButton[TextureButton.BUTTON_MAINMENU_SHOP].touchUp(x, y);
				textureButton[TextureButton.BUTTON_MAINMENU_POP].touchUp(x, y);
				textureButton[TextureButton.BUTTON_MOREGAME].touchUp(x, y);
				break;

			case STATE_GAME:
				textureButton[TextureButton.BUTTON_GAME_POP].touchUp(x, y);
				textureButton[TextureButton.BUTTON_GAME_SHOP].touchUp(x, y);
				
				if (!blocked() && !account) {
					textureButton[TextureButton.BUTTON_ITEM_INTERCHANGE].touchUp(x, y);
					textureButton[TextureButton.BUTTON_ITEM_SMASH].touchUp(x, y);
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Sends drags to the same buttons as touchDown, through their touchDown handler, so a drag
	 * counts as a new press at the new point; blocks ignore drags.
	 */
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		int x = (int)(screenX / widthScaling), y = (int)(screenY / heightScaling);
		
		if (showConfirmBox) {
			textureButton[TextureButton.BUTTON_QUIT_YES].touchDown(x, y);
			textureButton[TextureButton.BUTTON_QUIT_NO].touchDown(x, y);
		} else if (showDialogBox) {
			textureButton[TextureButton.BUTTON_DIALOG_CLOSE].touchDown(x, y);
			switch (index_dialogBox) {
			case DIALOG_STAR:
				textureButton[TextureButton.BUTTON_STAR_USE].touchDown(x, y);
				break;

			case DIALOG_PUSH_STAR: case DIALOG_PUSH_INTERCHANGE: case DIALOG_PUSH_SMASH:
				textureButton[TextureButton.BUTTON_PUSH_BUY].touchDown(x, y);
				break;
			}
		} else if (showShop) {
			textureButton[TextureButton.BUTTON_BACK].touchDown(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_0].touchDown(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_1].touchDown(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_2].touchDown(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_3].touchDown(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_4].touchDown(x, y);
			textureButton[TextureButton.BUTTON_SHOP_BUY_5].touchDown(x, y);
		} else if (showPopMenu) {
			textureButton[TextureButton.BUTTON_BACK].touchDown(x, y);
			textureButton[TextureButton.BUTTON_POP_MAINMENU].touchDown(x, y);
			textureButton[TextureButton.BUTTON_POP_SOUND].touchDown(x, y);
			textureButton[TextureButton.BUTTON_POP_SHOP].touchDown(x, y);
		} else {
			switch (state) {
			case STATE_MAIN_MENU:
				textureButton[TextureButton.BUTTON_NEWGAME].touchDown(x, y);
				textureButton[TextureButton.BUTTON_CONTINUE].touchDown(x, y);
				textureButton[TextureButton.BUTTON_MAINMENU_SHOP].touchDown(x, y);
				textureButton[TextureButton.BUTTON_MAINMENU_POP].touchDown(x, y);
				textureButton[TextureButton.BUTTON_MOREGAME].touchDown(x, y);
				break;

			case STATE_GAME:
				textureButton[TextureButton.BUTTON_GAME_POP].touchDown(x, y);
				textureButton[TextureButton.BUTTON_GAME_SHOP].touchDown(x, y);

				if (!blocked() && !account) {
					textureButton[TextureButton.BUTTON_ITEM_INTERCHANGE].touchDown(x, y);
					textureButton[TextureButton.BUTTON_ITEM_SMASH].touchDown(x, y);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
	
	/**
	 * Entering the menu clears animations and frees particles, and entering the game starts a
	 * fresh run from level 0. The assignment after the switch stores the parameter, so in the
	 * continue case the parameter, already rewritten to STATE_GAME, is what gets stored.
	 */
	public void setState(int state) {
		switch (state) {
		case STATE_LOGO:
			logoTimer.reset();
			logoTimer.start();
			break;
			
		case STATE_MAIN_MENU:
			aniList.clear();
						
			for (int k = 0; k < particleList.size(); k++)
			    particleList.get(k).dispose();
			particleList.clear();
			
			index_antg = 0;
			index_antb = 0;
			antTimer.reset();
			antTimer.start();
			break;
			
		case STATE_GAME:
			level = 0;
			score = 0;
			starConsume = 0;
			interchangeConsume = 0;
			smashConsume = 0;
			initMap();
			
			TDGAMission.onBegin(String.valueOf(level + 1));
			break;
			
		case STATE_GAME_CONTINUE:
			state = STATE_GAME;

			// A continued run whose score already meets the target replays the win animation at
			// once.
			if (tmpScore >= getCondition()) {
				win();
			}
			break;
		}
		this.state = state;
	}
	
	/**
	 * True while any live animation has its blocked flag set; score draining and board input wait
	 * on it.
	 */
	public boolean blocked() {
		for (int k = 0; k < aniList.size(); k++) {
			if (aniList.get(k).blocked)
				return true;
		}
		return false;
	}
	
	/**
	 * Converts a top-left design position into the batch's bottom-up space: a 100 pixel tall
	 * texture at y 0 is drawn at 854 - 0 - 100 = 754.
	 */
	public static void drawTexture(SpriteBatch batch, Texture texture, float x, float y) {
		batch.draw(texture, x, SCREEN_ORIGINAL_HEIGHT - y - texture.getHeight());
	}
	
	/**
	 * Uses the same y flip as drawTexture, and the rotation origin given from the top becomes h -
	 * originY from the bottom. Mirroring anchors the image at x - w, scales x by -1 and reverses
	 * the rotation angle.
	 */
	public static void drawRotateTextureRegion(SpriteBatch batch, TextureRegion textureRegion, float x, float y,
			int originX, int originY, boolean mirror, int rotate) {
		int w = textureRegion.getRegionWidth(), h = textureRegion.getRegionHeight();

		batch.draw(textureRegion, mirror ? x - w : x, SCREEN_ORIGINAL_HEIGHT - y - h,
				originX, h - originY, w, h, mirror ? -1 : 1, 1, mirror ? rotate * -1 : rotate);
	}
	
	/**
	 * At scale 1 without mirroring, the region is drawn as it is, shifted left by half its width
	 * when centred. Otherwise width and height are scaled about the region's middle: w 100 at
	 * scale 1.2 gives newW 120 and a 10 pixel shift to the left. Mirroring makes newW negative, so
	 * with w 100 the draw starts 100 to the right and extends back to x.
	 */
	public static void drawTextureRegion(SpriteBatch batch, TextureRegion textureRegion, float x, float y, float scale, boolean center, boolean mirror) {
		if (scale == 1 && !mirror)
			batch.draw(textureRegion, (center ? textureRegion.getRegionWidth() / -2 : 0) + x, SCREEN_ORIGINAL_HEIGHT - y - textureRegion.getRegionHeight());
		else {
			int w = textureRegion.getRegionWidth();
			int h = textureRegion.getRegionHeight();
			float newW = w * scale * (mirror ? -1 : 1);
			float newH = h * scale;
			
			batch.draw(textureRegion, (center ? w / -2 : 0) + x - (newW - w) / 2.0f,
					SCREEN_ORIGINAL_HEIGHT - y - textureRegion.getRegionHeight() - (newH - h) / 2.0f, newW, newH);
		}
	}
	
	/**
	 * Draws a number digit by digit, starting from the most significant. Digit k is number /
	 * 10^(digits - k - 1) mod 10, truncated, which for 305 gives 3, 0 and 5. Each digit sits at x
	 * plus k times the width of the digit drawn before it, so spacing is even when all digit
	 * images share one width. Centring moves x left by half the digit count times the width of the
	 * 0 image.
	 */
	public static void drawTextureNumber(SpriteBatch batch, TextureRegion[] img_num, float x, float y, long number, float scale, boolean center) {		
		int digit = Assistant.getDigit(number);
		
		x += center ? -img_num[0].getRegionWidth() * digit / 2 : 0;

		int w = 0;
		
		for (int k = 0; k < digit; k++) {
			int n = (int)(number / Math.pow(10, digit - k - 1) % 10);
			drawTextureRegion(batch, img_num[n], x + w * k, y, scale, false, false);
			w = img_num[n].getRegionWidth();
		}
	}
	
	/**
	 * Starts or restarts a level: it resets the shown score to the banked score, clears every
	 * phase flag, the selection, pending points, animations and particles, deals a new board and
	 * queues the level intro. The ANI_START end handler then checks whether the target is already
	 * met.
	 */
	public void initMap() {
		tmpScore = score;
		showTip = false;
		hideBlock = false;
		hideCount = false;
		showAward = false;
		account = false;
		itemIndex = ITEM_NONE;
		awardIndex = 0;
		scoreScale = 1;
		predictedCount = 0;
		addScore = 0;
		blockCount = 0;
		aniList.clear();
		for (int k = 0; k < particleList.size(); k++)
		    particleList.get(k).dispose();
		particleList.clear();
		resetMap();
		
		Animation ani = new Animation(ANI_START, 980, 230, 1, 0, true, this);
		ani.addTask(AnimationTask.delay(800, 1, 0, true, 0));
		ani.addTask(AnimationTask.move(150, 230, 1, 200, 0));
		ani.addTask(AnimationTask.delay(1500, 1, 0, false, 0));
		ani.addTask(AnimationTask.move(-500, 230, 1, 200, 0));
		aniList.add(ani);
	}
	
	/**
	 * Fills every cell with a random id from BLOCK_GREEN to BLOCK_BLUE. The last argument becomes
	 * more negative toward the top: (row - 10) * 79 gives -790 for row 0 and -79 for row 9, each
	 * plus getRandomInt(-30, 0).
	 */
	public void resetMap() {
		for (int row = 0; row < ROW; row++) {
			for (int col = 0; col < COL; col++)
				map[row][col] = new Block(Assistant.getRandomInt(Block.BLOCK_GREEN, Block.BLOCK_BLUE), col, row, offsetY, (row - 10) * 79 + Assistant.getRandomInt(-30, 0));
		}
		
		isLoaded = true;
	}
	
	/**
	 * Removes every selected block, each with a particle effect and a sound, clears the point
	 * preview, then settles the board with repairMap, which may start the award phase. Returns how
	 * many blocks were removed.
	 */
	public int detonateSelected() {
		predictedCount = 0;
		
		int count = 0;
		
		for (int row = 0; row < ROW; row++) {
			for (int col = 0; col < COL; col++) {
				if (map[row][col] != null && map[row][col].isSelected()) {
					ParticleEffect particleEffect = new ParticleEffect();
					particleEffect.load(Gdx.files.internal(map[row][col].getId() + ".p"), Gdx.files.internal(""));
					particleEffect.setPosition(map[row][col].getX() + 24, SCREEN_ORIGINAL_HEIGHT - (map[row][col].getY() + 24));
					particleEffect.start();
					particleList.add(particleEffect);

					count++;
					map[row][col] = null;
					playSound(SOUND_BROKEN);
				}
			}
		}
		
		repairMap();
		
		return count;
	}
	
	/**
	 * Drops the whole selection together with its point preview.
	 */
	public void clearSelected() {
		predictedCount = 0;
		
		for (int row = 0; row < ROW; row++) {
			for (int col = 0; col < COL; col++) {
				if (map[row][col] != null)
					map[row][col].setSelected(false);
			}
		}
	}
	
	/**
	 * Settles the board in two passes. For gravity, each column is scanned upward from the
	 * second-to-last row and each block falls by the number of empty cells directly below it;
	 * going bottom-up means those cells are already settled. For compaction, each wholly empty
	 * column adds one to step, and blocks in later columns shift left by step, so with column 3
	 * empty, column 4 moves to 3 and column 5 to 4.
	 */
	public void repairMap() {
		for (int col = 0; col < COL; col++) {
			for (int row = ROW - 2; row >= 0; row--) {
				if (map[row][col] != null) {
					int line = 0;
					for (int k = row + 1; k < ROW; k++) {
						if (map[k][col] == null)
							line++;
						else
							break;
					}
					
					if (line > 0) {
						map[row + line][col] = map[row][col];
						map[row][col].move(0, line);
						map[row][col] = null;
					}
				}
			}
		}
		
		int step = 0;
		
		for (int col = 0; col < COL; col++) {
			int line = 0;
			
			for (int row = 0; row < ROW; row++) {
				if (map[row][col] != null) {
					// A moved block leaves its cell null without counting it in line, so line
					// counts only cells that were empty before the move, and a column that has
					// just been shifted left is never taken for an empty one.
					if (step > 0) {
						map[row][col - step] = map[row][col];
						map[row][col].move(-step, 0);
						map[row][col] = null;
					}
				} else
					line++;
			}
			
			if (line == ROW)
				step++;
		}
		
		// With no same-id pair left, the award phase begins: ANI_BLOCK_TWINKLE blinks the board,
		// ANI_COUNT_TWINKLE then blinks the count, and its end sets account so render breaks the
		// leftovers.
		if (isGameOver()) {
			blockCount = getBlockCount();
			showTip = false;
			showAward = true;
			
			Animation ani = new Animation(ANI_BLOCK_TWINKLE, 0, 0, 1, 0, true, this);
			ani.addTask(AnimationTask.delay(1000, 1, 50, false, 0));
			aniList.add(ani);
			
			playSound(SOUND_CLEAR);
		}
	}
	
	/**
	 * Checks only the upper and left neighbours of each block, yet every adjacent pair is still
	 * seen once, from its lower or right member. An empty board returns true.
	 */
	public boolean isGameOver() {
		for (int row = 0; row < ROW; row++) {
			for (int col = 0; col < COL; col++) {
				if (map[row][col] != null) {
					if ((row > 0 && map[row - 1][col] != null && map[row][col].getId() == map[row - 1][col].getId()) ||
							col > 0 && map[row][col - 1] != null && map[row][col].getId() == map[row][col - 1].getId())
						return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Counts the occupied cells; useSmash draws its random index from this count, and repairMap
	 * stores it as blockCount.
	 */
	public int getBlockCount() {
		int count = 0;
		
		for (int row = 0; row < ROW; row++) {
			for (int col = 0; col < COL; col++) {
				if (map[row][col] != null)
					count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Target score per zero-based level: fixed values for levels 0 to 7, then 4000 more per level,
	 * so level 8 needs 9 * 4000 - 16000 = 20000 and level 9 needs 24000.
	 */
	public int getCondition() {
		switch (level) {
		case 0:
			return 1000;
		case 1:
			return 3000;
		case 2:
			return 6000;
		case 3:
			return 8000;
		case 4:
			return 10000;
		case 5:
			return 13000;
		case 6:
			return 15000;
		case 7:
			return 17000;
		default:
			return (level + 1) * 4000 - 16000;
		}
	}
	
	/**
	 * True while any block still reports movement; touchDown ignores block taps until this is
	 * false.
	 */
	public boolean isMoving() {
		for (int row = 0; row < ROW; row++) {
			for (int col = 0; col < COL; col++) {
				if (map[row][col] != null && map[row][col].isMoving())
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Flood fill from (col, row) over cells with the same id. Each cell is marked so it is counted
	 * once, and the method returns the group size. Cells reached through recursion are always
	 * selected, but the starting cell is selected only when the group has at least 2, so a lone
	 * block leaves nothing selected. For an L of three same-id blocks, the start returns 1 + 1 + 1
	 * = 3.
	 */
	public int searchSameIdBlock(int id, int col, int row, boolean start) {
		if (col >= 0 && row >= 0 && row < ROW && col < COL) {
			if (map[row][col] != null && !map[row][col].isMarked() && map[row][col].getId() == id) {
				map[row][col].setMarked(true);

				int count = 1;
				count += searchSameIdBlock(id, col - 1, row, false);
				count += searchSameIdBlock(id, col + 1, row, false);
				count += searchSameIdBlock(id, col, row - 1, false);
				count += searchSameIdBlock(id, col, row + 1, false);
				
				if (!start || count > 1)
					map[row][col].setSelected(true);
				
				return count;
			}
		}
		
		return 0;
	}
	
	/**
	 * Reads the record in the exact field order save writes, followed by the 100 cell flags, each
	 * true flag followed by that block's data.
	 */
	public void load() {
		FileInputStream fis = null;
		DataInputStream dis = null;
		
		try {
			fis = activity.openFileInput(RECORD_NAME);
			dis = new DataInputStream(fis);
			
			int maxScore = dis.readInt();
			int tmpScore = dis.readInt();
			int addScore = dis.readInt();
			int level = dis.readInt();
			int score = dis.readInt();
			int star = dis.readInt();
			int starConsume = dis.readInt();
			int interchangeConsume = dis.readInt();
			int smashConsume = dis.readInt();
			boolean soundEnabled = dis.readBoolean();
			Block[][] map = new Block[ROW][COL];
			
			for (int row = 0; row < ROW; row++) {
				for (int col = 0; col < COL; col++) {
					if (dis.readBoolean())
						map[row][col] = Block.load(dis, offsetY);
				}
			}
			
			if (tmpScore + addScore > maxScore)
				maxScore = tmpScore + addScore;
			
			// The game takes the record only once all of it has been read.
			this.maxScore = maxScore;
			this.tmpScore = tmpScore;
			this.addScore = addScore;
			this.level = level;
			this.score = score;
			this.star = star;
			this.starConsume = starConsume;
			this.interchangeConsume = interchangeConsume;
			this.smashConsume = smashConsume;
			this.soundEnabled = soundEnabled;
			this.map = map;
			isLoaded = true;
		} catch (Exception e) {
			if (!isLoaded)
				TDGAVirtualCurrency.onReward(20, "newuser");
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Rewrites the whole record: the counters and sound flag, then for each of the 100 cells a
	 * presence flag and, if the cell is occupied, the block's own data. Failures are only printed,
	 * so play goes on with the in-memory state.
	 */
	public void save() {
		if (tmpScore + addScore > maxScore)
			maxScore = tmpScore + addScore;
		
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		
		try {
			fos = activity.openFileOutput(RECORD_NAME, Activity.MODE_PRIVATE);
			dos = new DataOutputStream(fos);
			
			dos.writeInt(maxScore);
			dos.writeInt(tmpScore);
			dos.writeInt(addScore);
			dos.writeInt(level);
			dos.writeInt(score);
			dos.writeInt(star);
			dos.writeInt(starConsume);
			dos.writeInt(interchangeConsume);
			dos.writeInt(smashConsume);
			dos.writeBoolean(soundEnabled);
			
			for (int row = 0; row < ROW; row++) {
				for (int col = 0; col < COL; col++) {
					if (map[row][col] == null)
						dos.writeBoolean(false);
					else {
						dos.writeBoolean(true);
						map[row][col].save(dos);
					}
				}
			}
			
			dos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called back by each TextureButton to draw itself; a pressed button scales by SELECED_SCALE.
	 * The smash button scales with twinkle instead while a smash is pending, the sound button
	 * never scales and shows its on or off image, and the shop button also draws the star balance
	 * at a fixed spot.
	 */
	@Override
	public void renderButton(int id, int x, int y, int width, int height, boolean isSeleced, SpriteBatch batch,
			TextureRegion[] textureRegion) {

		switch (id) {
		case TextureButton.BUTTON_NEWGAME:
			drawTextureRegion(batch, textureRegion[15], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			drawTextureRegion(batch, textureRegion[28], x, y - textureRegion[28].getRegionHeight() / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
			
		case TextureButton.BUTTON_CONTINUE:
			drawTextureRegion(batch, textureRegion[15], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			drawTextureRegion(batch, textureRegion[29], x, y - textureRegion[29].getRegionHeight() / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
			
		case TextureButton.BUTTON_MAINMENU_SHOP:
			drawTextureRegion(batch, textureRegion[15], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			drawTextureRegion(batch, textureRegion[30], x, y - textureRegion[30].getRegionHeight() / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
			
		case TextureButton.BUTTON_MOREGAME:
			drawTextureRegion(batch, textureRegion[9], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
			
		case TextureButton.BUTTON_MAINMENU_POP: case TextureButton.BUTTON_GAME_POP:
			drawTextureRegion(batch, textureRegion[2], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
			
		case TextureButton.BUTTON_GAME_SHOP:
			drawTextureRegion(batch, textureRegion[53], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			drawTextureNumber(batch, num_w, 330, 20, star, isSeleced ? TextureButton.SELECED_SCALE : 1, false);
			break;
			
		case TextureButton.BUTTON_ITEM_INTERCHANGE:
			drawTextureRegion(batch, textureRegion[61], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
			
		case TextureButton.BUTTON_ITEM_SMASH:
			drawTextureRegion(batch, textureRegion[62], x, y - height / 2, itemIndex == ITEM_SMASH && twinkle ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
			
		case TextureButton.BUTTON_QUIT_YES:
			drawTextureRegion(batch, textureRegion[10], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
			
		case TextureButton.BUTTON_QUIT_NO:
			drawTextureRegion(batch, textureRegion[11], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
				
		case TextureButton.BUTTON_SHOP_BUY_0:
			drawTextureRegion(batch, textureRegion[14], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			// Shop prices are drawn as plain numbers 2, 4, 6, 10, 20 and 30, the same amounts pay
			// reports for FEE_ID_1 to FEE_ID_6.
			drawTextureNumber(batch, num_c, x + 15, y - 15, 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true);
			break;
			
		case TextureButton.BUTTON_SHOP_BUY_1:
			drawTextureRegion(batch, textureRegion[14], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			drawTextureNumber(batch, num_c, x + 15, y - 15, 4, isSeleced ? TextureButton.SELECED_SCALE : 1, true);
			break;
			
		case TextureButton.BUTTON_SHOP_BUY_2:
			drawTextureRegion(batch, textureRegion[14], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			drawTextureNumber(batch, num_c, x + 15, y - 15, 6, isSeleced ? TextureButton.SELECED_SCALE : 1, true);
			break;
			
		case TextureButton.BUTTON_SHOP_BUY_3:
			drawTextureRegion(batch, textureRegion[14], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			drawTextureNumber(batch, num_c, x + 15, y - 15, 10, isSeleced ? TextureButton.SELECED_SCALE : 1, true);
			break;
			
		case TextureButton.BUTTON_SHOP_BUY_4:
			drawTextureRegion(batch, textureRegion[14], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			drawTextureNumber(batch, num_c, x + 15, y - 15, 20, isSeleced ? TextureButton.SELECED_SCALE : 1, true);
			break;
			
		case TextureButton.BUTTON_SHOP_BUY_5:
			drawTextureRegion(batch, textureRegion[14], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			drawTextureNumber(batch, num_c, x + 15, y - 15, 30, isSeleced ? TextureButton.SELECED_SCALE : 1, true);
			drawTextureRegion(batch, textureRegion[32], x + 45, y - 55, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
		case TextureButton.BUTTON_STAR_USE:
			drawTextureRegion(batch, textureRegion[3], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			drawTextureRegion(batch, textureRegion[13], x, y - textureRegion[13].getRegionHeight() / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
			
		case TextureButton.BUTTON_PUSH_BUY:
			drawTextureRegion(batch, textureRegion[3], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			drawTextureRegion(batch, textureRegion[12], x, y - textureRegion[12].getRegionHeight() / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;

		case TextureButton.BUTTON_POP_MAINMENU:
			drawTextureRegion(batch, textureRegion[15], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			drawTextureRegion(batch, textureRegion[39], x, y - textureRegion[39].getRegionHeight() / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
		case TextureButton.BUTTON_POP_SOUND:
			drawTextureRegion(batch, textureRegion[15], x, y - height / 2, 1, true, false);
			drawTextureRegion(batch, textureRegion[40], x - 21, y - textureRegion[40].getRegionHeight() / 2, 1, true, false);
			
			if (soundEnabled)
				drawTextureRegion(batch, textureRegion[41], x + 25, y - textureRegion[41].getRegionHeight() / 2, 1, false, false);
			else
				drawTextureRegion(batch, textureRegion[42], x + 25, y - textureRegion[42].getRegionHeight() / 2, 1, false, false);
			break;

		case TextureButton.BUTTON_POP_SHOP:
			drawTextureRegion(batch, textureRegion[15], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			drawTextureRegion(batch, textureRegion[30], x, y - textureRegion[30].getRegionHeight() / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
			
		case TextureButton.BUTTON_DIALOG_CLOSE:
			drawTextureRegion(batch, textureRegion[66], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;
		
		case TextureButton.BUTTON_BACK:
			drawTextureRegion(batch, textureRegion[27], x, y - height / 2, isSeleced ? TextureButton.SELECED_SCALE : 1, true, false);
			break;

		default:
			break;
		}
	}

	@Override
	public void playButtonSound() {
		playSound(SOUND_BUTTON);
	}

	/**
	 * Runs the action for a clicked button id; which ids can arrive depends on how touchDown and
	 * touchUp route input.
	 */
	@Override
	public void clicked(int id) {
		switch (id) {
		case TextureButton.BUTTON_NEWGAME:
			if (isLoaded) {
				index_confirmBox = CONFIRM_NEWGAME;
				showConfirmBox = true;
			} else
				setState(STATE_GAME);
			break;
			
		// Continue reloads the record, folds pending points into the shown score and reruns
		// repairMap, so a saved board with no pairs enters the award phase; setState then checks
		// the target.
		case TextureButton.BUTTON_CONTINUE:
			if (isLoaded) {
				load();
				tmpScore += addScore;
				addScore = 0;
				awardIndex = 0;
				account = false;
				repairMap();
				setState(STATE_GAME_CONTINUE);
			} else {
				// Without a board, continue starts a fresh run just like a new game.
				level = 0;
				score = 0;
				setState(STATE_GAME);
			}
			break;
		
		case TextureButton.BUTTON_MAINMENU_SHOP:
			showShop = true;
			break;
			
		case TextureButton.BUTTON_MOREGAME:
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.play.cn")));
			break;
			
		case TextureButton.BUTTON_MAINMENU_POP:
			showPopMenu = true;
			break;
			
		case TextureButton.BUTTON_GAME_POP:
			showPopMenu = true;
			break;
			
		case TextureButton.BUTTON_GAME_SHOP:
			showShop = true;
			break;
			
		case TextureButton.BUTTON_ITEM_INTERCHANGE:
			// The selection and any pending smash are dropped before shuffling.
			clearSelected();
			itemIndex = ITEM_NONE;
			useInterchange();
			break;
			
		// A second press on the smash button cancels the pending target without any charge.
		case TextureButton.BUTTON_ITEM_SMASH:
			if (itemIndex == ITEM_SMASH)
				itemIndex = ITEM_NONE;
			else {
				clearSelected();
				useSmash();
			}
			break;
		
		case TextureButton.BUTTON_QUIT_YES:
			switch (index_confirmBox) {
			// Giving up at the retry dialog plays the lost animation; its end handler resets the
			// run to level 0 and returns to the main menu.
			case CONFIRM_QUIT:
				showDialogBox = false;
				showConfirmBox = false;
				showAward = false;
				
				Animation ani = new Animation(ANI_LOST, 240, 300, 10, 0, true, this);
				ani.addTask(AnimationTask.scale(1, 1, 100, 1));
				ani.addTask(AnimationTask.delay(2000, 1, 0, false, 0));
				ani.addTask(AnimationTask.delay(1000, 0, 0, false, 0));
				aniList.add(ani);
				
				playSound(SOUND_LOST);
				TDGAMission.onFailed(String.valueOf(level + 1), "gameover");
				break;
				
			// Starting over reports the abandoned level as failed, restarts at level 0 and saves
			// at once.
			case CONFIRM_NEWGAME:
				showConfirmBox = false;
				TDGAMission.onFailed(String.valueOf(level + 1), "newgame");
				setState(STATE_GAME);
				save();
				break;
				
			case CONFIRM_EXIT:
				showConfirmBox = false;
				// The exit prompt is shown from Android's UI thread, because the libGDX input
				// callbacks that lead here run on the rendering thread.
				activity.runOnUiThread(new Runnable() {

			             @Override
			             public void run() {
			            	 CheckTool.exit(activity, new ExitCallBack() {
			            		 
			 					@Override
			 					public void exit() {
			 						activity.finish();
			 						System.exit(-1);
			 					}

			 					@Override
			 					public void cancel() {}
			 				});
			             }
			         });
				break;
			}
			break;
			
		case TextureButton.BUTTON_QUIT_NO:
			showConfirmBox = false;
			break;
			
		// Each shop button asks the payment helper for one purchase id; the helper was given this
		// frame as its listener in the constructor.
		case TextureButton.BUTTON_SHOP_BUY_0:
			UnitedPay.getInstance(null, null, null).pay(FEE_ID_1);
			break;
			
		case TextureButton.BUTTON_SHOP_BUY_1:
			UnitedPay.getInstance(null, null, null).pay(FEE_ID_2);
			break;
			
		case TextureButton.BUTTON_SHOP_BUY_2:
			UnitedPay.getInstance(null, null, null).pay(FEE_ID_3);
			break;
			
		case TextureButton.BUTTON_SHOP_BUY_3:
			UnitedPay.getInstance(null, null, null).pay(FEE_ID_4);
			break;
			
		case TextureButton.BUTTON_SHOP_BUY_4:
			UnitedPay.getInstance(null, null, null).pay(FEE_ID_5);
			break;
			
		case TextureButton.BUTTON_SHOP_BUY_5:
			UnitedPay.getInstance(null, null, null).pay(FEE_ID_6);
			break;
			
		case TextureButton.BUTTON_STAR_USE:
			showDialogBox = false;
			useStar();
			break;
			
		// All three top-up dialogs buy the same star amount, but each id records which action to
		// retry after success.
		case TextureButton.BUTTON_PUSH_BUY:
			switch (index_dialogBox) {
			case DIALOG_PUSH_STAR:
				UnitedPay.getInstance(null, null, null).pay(FEE_ID_4_STAR);
				break;
			
			case DIALOG_PUSH_INTERCHANGE:
				UnitedPay.getInstance(null, null, null).pay(FEE_ID_4_INTERCHANGE);
				break;
			
			case DIALOG_PUSH_SMASH:
				UnitedPay.getInstance(null, null, null).pay(FEE_ID_4_SMASH);
				break;
			}
			break;
			
		case TextureButton.BUTTON_POP_MAINMENU:
			showPopMenu = false;
			setState(STATE_MAIN_MENU);
			break;
			
		case TextureButton.BUTTON_POP_SOUND:
			soundEnabled = !soundEnabled;
			break;
			
		case TextureButton.BUTTON_POP_SHOP:
			showShop = true;
			break;
			
		// Closing the dialog follows the same rules as the back key in keyDown.
		case TextureButton.BUTTON_DIALOG_CLOSE:
			if (showDialogBox) {
				if (index_dialogBox == DIALOG_STAR) {
					index_confirmBox = CONFIRM_QUIT;
					showConfirmBox = true;
				} else if (index_dialogBox == DIALOG_PUSH_STAR)
					index_dialogBox = DIALOG_STAR;
				else
					showDialogBox = false;
			}
			break;
			
		case TextureButton.BUTTON_BACK:
			if (showShop)
				showShop = false;
			else if (showPopMenu)
				showPopMenu = false;
			break;
		}
	}

	/**
	 * Draws one animation step at its alpha, then sets the batch colour back to opaque so later
	 * draws are not faded. Three ids draw nothing and instead drive hideBlock, hideCount and
	 * scoreScale.
	 */
	@Override
	public void renderAnimation(int id, int x, int y, float scale, float alpha,
			boolean hide, int tag, SpriteBatch batch) {

		batch.setColor(1, 1, 1, alpha);
		
		switch (id) {
		case ANI_WIN:
			if (tag == 1)
				drawTextureRegion(batch, img_ui[34], x, y - 40, scale, true, false);
			drawTextureRegion(batch, img_ui[33], x, y, scale, true, false);
			break;
			
		case ANI_GOOD:
			if (!hide)
				drawTextureRegion(batch, img_ui[35], x, y, scale, true, false);
			break;
					
		case ANI_NICE:
			if (!hide)
				drawTextureRegion(batch, img_ui[36], x, y, scale, true, false);
			break;
					
		case ANI_GREAT:
			if (!hide)
				drawTextureRegion(batch, img_ui[37], x, y, scale, true, false);
			break;
					
		case ANI_PERFECT:
			if (!hide)
				drawTextureRegion(batch, img_ui[38], x, y, scale, true, false);
			break;
					
		case ANI_LOST:
			drawTextureRegion(batch, img_ui[52], x, y, scale, true, false);
			break;
					
		case ANI_START:
			drawTextureRegion(batch, img_ui[47], x, y, scale, false, false);
			drawTextureRegion(batch, img_ui[48], x, y + 70, scale, false, false);
			
			drawTextureNumber(batch, num_b, x + 120, y + 10, level + 1, 1, false);
			drawTextureNumber(batch, num_b, x + 120, y + 75, getCondition(), 1, false);
			break;
			
		case ANI_ADD_SCORE: case ANI_ADD_AWARD:
			// Both score animations show the current pending total, so the number shrinks while
			// render drains it.
			drawTextureNumber(batch, num_m, x, y, addScore, 1, true);
			break;
			
		case ANI_BLOCK_TWINKLE:
			hideBlock = hide;
			break;

		case ANI_COUNT_TWINKLE:
			hideCount = hide;
			break;
			
		case ANI_SCORE_SCALE:
			scoreScale = scale;
			break;
		}
		
		batch.setColor(1, 1, 1, 1);
	}

	/**
	 * Removes the finished animation and runs whatever follows it. The award chain runs
	 * ANI_BLOCK_TWINKLE, then ANI_COUNT_TWINKLE, whose end starts the leftover breaking; after the
	 * bonus comes ANI_ADD_AWARD, which banks it, and ANI_SCORE_SCALE, whose end calls end() to
	 * decide between passing and retrying.
	 */
	@Override
	public void end(Animation obj) {
		aniList.remove(obj);
		
		switch (obj.id) {
		case ANI_LOST:
			// setState enters the menu first; the counters are then reset and initMap deals a
			// board ready for the next run before it is saved.
			setState(STATE_MAIN_MENU);
			level = 0;
			score = 0;
			starConsume = 0;
			interchangeConsume = 0;
			smashConsume = 0;
			initMap();
			save();
			
			TDGAMission.onBegin(String.valueOf(level + 1));
			break;
			
		case ANI_START:
			if (tmpScore >= getCondition()) {
				win();
			}
			break;
			
		case ANI_ADD_AWARD:
			tmpScore += addScore;
			addScore = 0;
			
			Animation ani1 = new Animation(ANI_SCORE_SCALE, 0, 0, 1, 0, true, this);
			
			ani1.addTask(AnimationTask.scale(1.5f, 1, 100, 0));
			ani1.addTask(AnimationTask.scale(1, 1, 100, 0));
			aniList.add(ani1);
			break;
			
		case ANI_SCORE_SCALE:
			scoreScale = 1;
			end();
			break;
			
		case ANI_BLOCK_TWINKLE:
			hideBlock = false;

			Animation ani2 = new Animation(ANI_COUNT_TWINKLE, 0, 0, 1, 0, true, this);
			ani2.addTask(AnimationTask.delay(1000, 1, 50, false, 0));
			aniList.add(ani2);
			break;
			
		case ANI_COUNT_TWINKLE:
			antTimer.reset();
			antTimer.start();
			hideCount = false;
			account = true;
			break;
		}
	}

	@Override
	public void init() {
			
	}

	/**
	 * Starts a payment only if none is pending and drops any other request. It makes a new order
	 * id, sends a charge request to analytics and hands the package alias to the payment SDK,
	 * whose result comes back through payCancel, payFailed or paySuccess.
	 */
	@Override
	public void pay(int code, int id) {
		if (feeId == FEE_ID_NONE) {
			this.feeId = id;
			uuid = UUID.randomUUID().toString();
			HashMap<String, String> payParams = new HashMap<String, String>();
			switch (id) {
			case FEE_ID_1:
				payParams.put("toolsAlias", "5080189");
				// The currency amount reported here matches the stars success adds for the same
				// id: 30, 68, 118, 228, 500 and 888.
				TDGAVirtualCurrency.onChargeRequest(uuid, "001", 2, "CNY", 30, "egame");
				break;
				
			case FEE_ID_2:
				payParams.put("toolsAlias", "5080190");
				TDGAVirtualCurrency.onChargeRequest(uuid, "002", 4, "CNY", 68, "egame");
				break;
				
			case FEE_ID_3:
				payParams.put("toolsAlias", "5080191");
				TDGAVirtualCurrency.onChargeRequest(uuid, "003", 6, "CNY", 118, "egame");
				break;
				
			case FEE_ID_4:
				payParams.put("toolsAlias", "5080192");
				TDGAVirtualCurrency.onChargeRequest(uuid, "004", 10, "CNY", 228, "egame");
				break;
				
			case FEE_ID_5:
				payParams.put("toolsAlias", "5080193");
				TDGAVirtualCurrency.onChargeRequest(uuid, "005", 20, "CNY", 500, "egame");
				break;
				
			case FEE_ID_6:
				payParams.put("toolsAlias", "5080194");
				TDGAVirtualCurrency.onChargeRequest(uuid, "006", 30, "CNY", 888, "egame");
				break;
				
			case FEE_ID_4_STAR:
				payParams.put("toolsAlias", "5080192");
				TDGAVirtualCurrency.onChargeRequest(uuid, "004_retry", 10, "CNY", 228, "egame");
				break;
				
			case FEE_ID_4_INTERCHANGE:
				payParams.put("toolsAlias", "5080192");
				TDGAVirtualCurrency.onChargeRequest(uuid, "004_interchange", 10, "CNY", 228, "egame");
				break;
				
			case FEE_ID_4_SMASH:
				payParams.put("toolsAlias", "5080192");
				TDGAVirtualCurrency.onChargeRequest(uuid, "004_smash", 10, "CNY", 228, "egame");
				break;
				
			}
			
			EgamePay.pay(activity, payParams, this);
		}
	}

	/**
	 * Clears the pending purchase so that a new one can start.
	 */
	@Override
	public void cancel(int id) {
		this.feeId = FEE_ID_NONE;
		
	}
	
	/**
	 * Adds the bought stars for the pending id and saves; for the three dialog top-ups it also
	 * closes the dialog and retries the action that lacked stars. feeId is cleared last, after any
	 * retry.
	 */
	public void success() {
		TDGAVirtualCurrency.onChargeSuccess(uuid);
		
		switch (feeId) {
		case FEE_ID_1:
			star += 30;
			save();
			break;
			
		case FEE_ID_2:
			star += 68;
			save();
			break;
			
		case FEE_ID_3:
			star += 118;
			save();
			break;
			
		case FEE_ID_4:
			star += 228;
			save();
			break;
			
		case FEE_ID_5:
			star += 500;
			save();
			break;
			
		case FEE_ID_6:
			star += 888;
			save();
			break;
			
		case FEE_ID_4_STAR:
			star += 228;
			save();
			showDialogBox = false;
			useStar();
			break;
			
		case FEE_ID_4_INTERCHANGE:
			star += 228;
			save();
			showDialogBox = false;
			useInterchange();
			break;
			
		case FEE_ID_4_SMASH:
			star += 228;
			save();
			showDialogBox = false;
			useSmash();
			break;
		}
		
		this.feeId = FEE_ID_NONE;
	}
	
	/**
	 * Cancellation and failure both just clear the pending purchase through cancel.
	 */
	@Override
	public void payCancel(Map<String, String> params) {
		cancel(feeId);
	}

	@Override
	public void payFailed(Map<String, String> params, int errorCode) {
		cancel(feeId);
	}

	@Override
	public void paySuccess(Map<String, String> params) {
		success();
	}
}
