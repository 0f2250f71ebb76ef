/*
 * Plain unit tests, without Robolectric, for the game's helpers: Assistant's geometry and number
 * routines, the two timers, Animation with its tasks, and Block. The listener records each
 * animation end and each draw as a string in calls, so tests compare call sequences rather than
 * pixels. render is given a null batch, which the recorder never reads.
 */
package com.torvomex.android.xmxx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Test;

public class RulesTest {

	/** What the animation listener is called with, one string a call. */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Each draw is recorded as x,y then scale, alpha, twinkle and tag. The tag comes last so that
	 * tests can group draws by task.
	 */
	private final AnimationListener recorder = new AnimationListener() {
		@Override
		public void end(Animation source) {
			calls.add("end " + source.id);
		}

		@Override
		public void renderAnimation(int id, int x, int y, float scale, float alpha, boolean twinkle, int tag,
				SpriteBatch batch) {
			calls.add(x + "," + y + " " + scale + " " + alpha + " " + twinkle + " " + tag);
		}
	};

	@Test
	public void geometryCountsEdgesAsInside() {
		// Two spans that meet at 5 overlap in either argument order, while starting one further,
		// at 6, they do not.
		assertTrue(Assistant.overlap(0, 5, 5, 3));
		assertTrue(Assistant.overlap(5, 3, 0, 5));
		assertFalse(Assistant.overlap(0, 5, 6, 3));
		assertFalse(Assistant.overlap(6, 3, 0, 5));
		// A point exactly on the far corner of a 48 by 49 rectangle is inside, but one past the
		// width or above the top is not.
		assertTrue(Assistant.insideRect(48, 49, 0, 0, 48, 49));
		assertFalse(Assistant.insideRect(49, 10, 0, 0, 48, 49));
		assertFalse(Assistant.insideRect(10, -1, 0, 0, 48, 49));
		// A distance of exactly 5 from the centre (a 3-4-5 triangle) lies inside a radius of 5,
		// whereas (4, 4), about 5.66 away, does not.
		assertTrue(Assistant.insideCircle(3, 4, 0, 0, 5));
		assertFalse(Assistant.insideCircle(4, 4, 0, 0, 5));
		// The right triangle with 10-long legs has area 10 * 10 / 2 = 50. (2, 2) lies inside it,
		// and (8, 8) lies beyond the hypotenuse x + y = 10.
		assertEquals(50, Assistant.getTriangleArea(0, 0, 10, 0, 0, 10));
		assertTrue(Assistant.insideTriangle(2, 2, 0, 0, 10, 0, 0, 10));
		assertFalse(Assistant.insideTriangle(8, 8, 0, 0, 10, 0, 0, 10));
	}

	@Test
	public void numbersRandomsAndStreams() throws Exception {
		// Seed 7 makes the 1000 draws repeatable. Both bounds of getRandomInt are included, and
		// getRandom(n, 3) holds every time for n = 3 and never for 0 or -1.
		Random random = new Random(7);
		for (int k = 0; k < 1000; k++) {
			int value = Assistant.getRandomInt(1, 5, random);
			assertTrue(value >= 1 && value <= 5);
			assertTrue(Assistant.getRandom(3, 3, random));
			assertFalse(Assistant.getRandom(0, 3, random));
			assertFalse(Assistant.getRandom(-1, 3, random));
		}
		try {
			// A lower bound above the upper one is refused.
			Assistant.getRandomInt(2, 1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// 0 counts as one digit, and 12345 as five.
		assertEquals(1, Assistant.getDigit(0));
		assertEquals(1, Assistant.getDigit(9));
		assertEquals(2, Assistant.getDigit(10));
		assertEquals(5, Assistant.getDigit(12345));
		// A 0x or 0X prefix is needed. Sixteen F digits fill all 64 bits and read back as -1. No
		// digits, no prefix, or seventeen digits are refused.
		assertEquals(0x1f, Assistant.hexStringToLong("0x1f"));
		assertEquals(-1L, Assistant.hexStringToLong("0XFFFFFFFFFFFFFFFF"));
		for (String bad : new String[] { "0x", "12", "0x11111111111111111" }) {
			try {
				Assistant.hexStringToLong(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		// 3000 bytes round-trip through the stream reader. An offset of 2 and length of 1 gives a
		// stream starting at the third byte.
		byte[] data = new byte[3000];
		random.nextBytes(data);
		assertArrayEquals(data, Assistant.inputStreamToBytes(new ByteArrayInputStream(data)));
		assertEquals(data[2], Assistant.bytesToDataInputStream(data, 2, 1).readByte());
	}

	@Test
	public void countdownTimerRunsOnlyWhileNeitherUserNorAppPausedIt() {
		// The countdown holds at 1000 until start, then falls while running. notifyPaused stops
		// it, so the 100 ms gap costs under 50 ms. pause() freezes it too, and timeout() sets it
		// to zero.
		CountdownTimer timer = new CountdownTimer(1000);
		sleep(30);
		assertEquals(1000, timer.getSurplusMillis());
		timer.start();
		sleep(30);
		long left = timer.getSurplusMillis();
		assertTrue(left < 1000 && left > 500);
		timer.notifyPaused();
		sleep(100);
		timer.notifyStarted();
		assertTrue(timer.getSurplusMillis() > left - 50);
		timer.pause();
		left = timer.getSurplusMillis();
		sleep(30);
		assertEquals(left, timer.getSurplusMillis());
		timer.setSurplusMillis(200);
		assertEquals(200, timer.getSurplusMillis());
		timer.timeout();
		assertEquals(0, timer.getSurplusMillis());
	}

	@Test
	public void basicTimerCountsOnlyUnpausedTime() {
		// The count stays at 0 until start, then grows only while not paused; notifyPaused freezes
		// the value.
		BasicTimer timer = new BasicTimer();
		sleep(30);
		assertEquals(0, timer.getMillis());
		timer.start();
		sleep(30);
		long counted = timer.getMillis();
		assertTrue(counted >= 30 && counted < 500);
		timer.notifyPaused();
		counted = timer.getMillis();
		sleep(30);
		assertEquals(counted, timer.getMillis());
		timer.notifyStarted();
		timer.pause();
		timer.setMillis(0);
		assertEquals(0, timer.getMillis());
		timer.setMillis(500);
		assertEquals(500, timer.getMillis());
	}

	@Test
	public void animationRunsItsTasksInOrderAndEndsOnTheirTargets() {
		// Five tasks with tags 1 to 5 run one after another, each lasting at most 20 ms. The loop
		// stops when render reports the end, or after 20 frames of about 30 ms, which would fail
		// the assertion below.
		Animation animation = new Animation(3, 0, 0, 1, 0, true, recorder);
		animation.addTask(AnimationTask.move(100, 50, 1, 20, 1));
		animation.addTask(AnimationTask.delay(20, 0.5f, 0, true, 2));
		animation.addTask(AnimationTask.scale(2, 1, 20, 3));
		animation.addTask(AnimationTask.moveAndScale(10, 20, 0.5f, 0, 20, 4));
		animation.addTask(AnimationTask.move(30, 40, 1, 0, 5));
		int frames = 0;
		while (!animation.render(null) && ++frames < 20)
			sleep(30);
		assertTrue(frames < 20);
		assertEquals("end 3", calls.remove(calls.size() - 1));
		// The 0 ms task is drawn once, on its targets.
		assertEquals(List.of("10,20 0.5 0.0 false 4", "30,40 0.5 1.0 false 5"), calls.subList(calls.size() - 2, calls.size()));
		// Each task's last frame is on its targets; the hidden task is never drawn.
		Map<String, String> last = new LinkedHashMap<String, String>();
		// Keying by tag keeps each task's last draw. A LinkedHashMap put on an existing key keeps
		// its first position, so the values come out in task order.
		for (String call : calls)
			last.put(call.substring(call.lastIndexOf(' ') + 1), call);
		assertEquals(List.of("100,50 1.0 1.0 false 1", "100,50 2.0 1.0 false 3",
				"10,20 0.5 0.0 false 4", "30,40 0.5 1.0 false 5"), new ArrayList<String>(last.values()));
	}

	@Test
	public void animationDelayTwinklesAtItsInterval() {
		// A 1000 ms delay with a 100 ms twinkle interval draws untwinkled on the first frame and
		// twinkled after 150 ms.
		Animation animation = new Animation(0, 0, 0, 1, 1, false, recorder);
		animation.addTask(AnimationTask.delay(1000, 1, 100, false, 0));
		animation.render(null);
		sleep(150);
		animation.render(null);
		assertEquals(List.of("0,0 1.0 1.0 false 0", "0,0 1.0 1.0 true 0"), calls);
	}

	@Test
	public void blockMovesOnlyItsTargetAndSavesWhatLoadReads() throws Exception {
		// The block starts at column 2, row 3, under a board top of 364, with 48 by 49 cells. Its
		// cell's top-left corner counts as a touch.
		Block block = new Block(Block.BLOCK_RED, 2, 3, 364);
		assertTrue(block.touch(2 * 48, 364 + 3 * 49));
		// move sets the target cell to column 1, row 5 at once, while x stays at 96 until frames
		// are rendered.
		block.move(-1, 2);
		assertTrue(block.isMoving());
		assertEquals(1, block.getCol());
		assertEquals(5, block.getRow());
		assertEquals(2 * 48, block.getX());
		block.setSelected(true);
		assertTrue(block.isMarked());
		block.setSelected(false);
		assertFalse(block.isMarked());

		// The save stores the target cell, so the loaded block sits at x 48, y 364 + 5 * 49 = 609
		// and is not moving.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		block.save(new DataOutputStream(bytes));
		Block loaded = Block.load(Assistant.bytesToDataInputStream(bytes.toByteArray()), 364);
		assertEquals(Block.BLOCK_RED, loaded.getId());
		assertEquals(48, loaded.getX());
		assertEquals(364 + 5 * 49, loaded.getY());
		assertFalse(loaded.isMoving());
	}

	/**
	 * Turns an interrupt into an unchecked exception, so the tests need not declare it.
	 */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
