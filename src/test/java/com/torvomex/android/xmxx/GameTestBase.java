package com.torvomex.android.xmxx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.gles_jni.GLImpl;
import com.torvomex.pay.UnitedPay;

import cn.egame.terminal.paysdk.EgamePay;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts AndroidLauncher under Robolectric and plays the GL thread for it: frames are rendered
 * through AndroidGraphics, taps and keys go to the GL view as the device would send them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	protected ActivityController<AndroidLauncher> controller;
	protected AndroidLauncher activity;
	protected AndroidGraphics graphics;
	protected GdxGameFrame frame;
	private final GL10 gl = new GLImpl();

	@Before
	public void resetProcessState() {
		// Robolectric keeps statics between tests; a real process starts with none of these.
		ReflectionHelpers.setStaticField(UnitedPay.class, "instance", null);
		// Every test starts unpaid; tests that need a purchase turn it on with setPaid(true).
		EgamePay.setPaid(false);
	}

	/** Creates the activity, then the GL surface, which creates the game and renders one frame. */
	protected void launch() {
		// setup() runs create, start and resume. The GL surface is driven by hand below.
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) activity.getGraphics();
		frame = (GdxGameFrame) activity.getApplicationListener();
		// Set before any surface callback or frame, since those render through it.
		graphics.setGL20(new AndroidGL20());
		// The surface has the game's own screen size, and every tap coordinate in these tests is
		// given in that space.
		graphics.onSurfaceChanged(gl, GdxGameFrame.SCREEN_ORIGINAL_WIDTH, GdxGameFrame.SCREEN_ORIGINAL_HEIGHT);
		frame();
	}

	protected void frame() {
		graphics.onDrawFrame(gl);
		// Runs what the render thread posted to the main thread, such as dialogs and activity
		// starts, before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Renders frames for the given real time. */
	protected void frames(long millis) {
		// The do-while renders at least one frame even for 0 ms. The 5 ms sleep lets real time
		// pass for the game's timers and animations.
		long end = System.currentTimeMillis() + millis;
		do {
			frame();
			SystemClock.sleep(5);
		} while (System.currentTimeMillis() < end);
	}

	protected void tap(int x, int y) {
		// DOWN and UP fall on the same point. Each is followed by a frame so the game handles it
		// during render.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// downTime and eventTime are both now. The event is recycled after dispatch and must not
		// be kept.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		graphics.getView().dispatchTouchEvent(event);
		event.recycle();
		frame();
	}

	protected void back() {
		// Sent through the activity, not the GL view, as a hardware key would be.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame();
	}

	@SuppressWarnings("unchecked")
	protected <T> T field(String name) {
		// Reads a private field of the frame by name. Primitives come back boxed, so callers cast
		// to the boxed type.
		return (T) ReflectionHelpers.getField(frame, name);
	}

	/** Whether the box or menu that the frame's flag of this name stands for is shown. */
	protected boolean shows(String flag) {
		return this.<Boolean>field(flag);
	}

	protected boolean showing(int animationId) {
		for (Animation animation : this.<ArrayList<Animation>>field("aniList"))
			if (animation.id == animationId)
				return true;
		return false;
	}

	protected int state() {
		return this.<Integer>field("state");
	}

	/** Launches and renders past the logo to the main menu. */
	protected void launchToMainMenu() {
		launch();
		// Gives up silently after 5 s; later asserts on the state catch a frame that never reached
		// the menu.
		long end = System.currentTimeMillis() + 5000;
		while (state() != GdxGameFrame.STATE_MAIN_MENU && System.currentTimeMillis() < end)
			frames(50);
	}

	/** Renders until the level banner is gone and the blocks have landed, so the board takes taps. */
	protected void settle() {
		long end = System.currentTimeMillis() + 8000;
		// Waits up to 8 s and does not fail on timeout.
		while ((frame.blocked() || frame.isMoving()) && System.currentTimeMillis() < end)
			frames(20);
	}

	/** Renders until the frame's field reaches the value, for at most the given time. */
	protected void renderUntil(String name, Object value, long millis) {
		long end = System.currentTimeMillis() + millis;
		// equals compares boxed values, so value must be the field's own boxed type: an Integer
		// never equals a Long. On timeout the assert below fails.
		while (!value.equals(field(name)) && System.currentTimeMillis() < end)
			frames(20);
		assertEquals(value, field(name));
	}

	/** Taps the middle of the board cell at col, row. */
	protected void tapCell(int col, int row) {
		// The board top is at y 364. With 48 x 49 blocks, tapCell(0, 9) taps (24, 829).
		tap(col * Block.WIDTH + Block.WIDTH / 2, 364 + row * Block.HEIGHT + Block.HEIGHT / 2);
	}

	protected Block[][] map() {
		return field("map");
	}

	/** The board as block ids, 0 for an empty cell. */
	protected int[][] ids() {
		int[][] ids = new int[GdxGameFrame.ROW][GdxGameFrame.COL];
		for (int row = 0; row < GdxGameFrame.ROW; row++)
			for (int col = 0; col < GdxGameFrame.COL; col++)
				ids[row][col] = map()[row][col] == null ? 0 : map()[row][col].getId();
		return ids;
	}

	/** A board from ten rows, top first: digits are block ids, '.' an empty cell. */
	protected static int[][] board(String... rows) {
		int[][] ids = new int[GdxGameFrame.ROW][GdxGameFrame.COL];
		// Fewer than ROW rows fill the bottom and the rows above stay empty. Each string needs COL
		// characters, or charAt throws.
		int first = GdxGameFrame.ROW - rows.length;
		for (int row = 0; row < rows.length; row++)
			for (int col = 0; col < GdxGameFrame.COL; col++)
				ids[first + row][col] = rows[row].charAt(col) == '.' ? 0 : rows[row].charAt(col) - '0';
		return ids;
	}

	/** The save file R_, in the order GdxGameFrame writes it. */
	protected static class Save {
		int maxScore, tmpScore, addScore, level, score, star, starConsume, interchangeConsume, smashConsume;
		boolean sound = true;
		int[][] ids = new int[GdxGameFrame.ROW][GdxGameFrame.COL];
	}

	protected static void write(Save save) throws IOException {
		// Mode 0 is private and replaces any earlier save.
		try (DataOutputStream dos = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("R_", 0))) {
			for (int value : new int[] { save.maxScore, save.tmpScore, save.addScore, save.level, save.score, save.star,
					save.starConsume, save.interchangeConsume, save.smashConsume })
				dos.writeInt(value);
			dos.writeBoolean(save.sound);
			for (int row = 0; row < GdxGameFrame.ROW; row++)
				for (int col = 0; col < GdxGameFrame.COL; col++) {
					// Each cell is a presence flag, followed by id, col and row only when present.
					// An id of 0 is written as empty.
					dos.writeBoolean(save.ids[row][col] != 0);
					if (save.ids[row][col] != 0) {
						dos.writeInt(save.ids[row][col]);
						dos.writeInt(col);
						dos.writeInt(row);
					}
				}
		}
	}

	protected static Save read() throws IOException {
		Save save = new Save();
		try (DataInputStream dis = new DataInputStream(RuntimeEnvironment.getApplication().openFileInput("R_"))) {
			save.maxScore = dis.readInt();
			save.tmpScore = dis.readInt();
			save.addScore = dis.readInt();
			save.level = dis.readInt();
			save.score = dis.readInt();
			save.star = dis.readInt();
			save.starConsume = dis.readInt();
			save.interchangeConsume = dis.readInt();
			save.smashConsume = dis.readInt();
			save.sound = dis.readBoolean();
			for (int row = 0; row < GdxGameFrame.ROW; row++)
				for (int col = 0; col < GdxGameFrame.COL; col++)
					if (dis.readBoolean()) {
						save.ids[row][col] = dis.readInt();
						// Col and row are skipped, since the loop position already gives them.
						dis.readInt();
						dis.readInt();
					}
		}
		return save;
	}

	/** Writes the save, launches, and continues it from the main menu until the board takes taps. */
	protected void continueGame(Save save) throws IOException {
		write(save);
		launchToMainMenu();
		// The continue button on the main menu.
		tap(240, 630);
		settle();
	}
}
