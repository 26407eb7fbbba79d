/*
 * Tests a Processing sketch that draws moving stars and pixelates the frame over music played
 * through Minim. setUp starts one sketch, shared by the drawing tests, which call draw and the
 * pixel methods directly on it. Those tests reset counter and firstRun first, so their results do
 * not depend on test order. The stop test starts a second sketch and compares the count of audio
 * output threads before and after stop.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

public class starpixTest {
	static starpix s;

	// Starts the sketch as its main does, then holds its animation so the test alone draws.
	static starpix start() throws InterruptedException {
		starpix sketch = new starpix();
		PApplet.runSketch(new String[] { "starpix" }, sketch);
		// Waits up to 100 × 100 ms for two frames, so setup has run before the loop is halted.
		for (int i = 0; i < 100 && sketch.frameCount < 2; i++) {
			Thread.sleep(100);
		}
		sketch.noLoop();
		// Gives a draw already under way time to end before tests change fields.
		Thread.sleep(200);
		return sketch;
	}

	// Minim's threads that feed the sound card, one a playing source
	static long outputs() {
		// Threads are matched by class simple name only.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getSimpleName().equals("JSAudioOutput")).count();
	}

	@BeforeClass
	public static void setUp() throws InterruptedException {
		s = start();
	}

	@Test
	public void startOpensTheWindowAndPlaysTheMusic() {
		assertEquals(640, s.width);
		assertEquals(480, s.height);
		// The stand-in sound card takes the sound as fast as it comes: the placeholder has played through.
		assertEquals("moto.mp3", s.music.getMetaData().fileName());
		assertTrue(s.music.position() > 0);
	}

	@Test
	public void drawSendsAWhiteStarFromTheCentreAndAYellowOneFromTheMouse() {
		// Resetting counter and firstRun makes slot 0 the next one written.
		s.counter = 0;
		s.firstRun = false;
		s.mouseX = 100;
		s.mouseY = 50;
		s.draw();
		starpix.Star w = s.starsW[0], y = s.starsY[0];
		// 320 and 240 are half of 640 and 480.
		assertArrayEquals(new float[] { 320, 240, 100, 50 }, new float[] { w.x, w.y, y.x, y.y }, 0);
		assertEquals(s.color(255), w.couleur);
		assertEquals(s.color(255, 255, 200), y.couleur);
		s.draw();
		// The white star steps 1.2 along its direction, the yellow one 1.
		assertEquals(320 + PApplet.cos(w.direction) * 1.2f, w.x, 1e-3f);
		assertEquals(50 + PApplet.sin(y.direction), y.y, 1e-3f);
	}

	@Test
	public void theStarRingWrapsThenMovesEverySlot() {
		s.counter = 0;
		s.firstRun = false;
		// One draw per slot fills the ring, so counter wraps to 0.
		for (int i = 0; i < s.maxStars; i++) {
			s.draw();
		}
		assertEquals(0, s.counter);
		assertTrue(s.firstRun);
		starpix.Star last = s.starsW[s.maxStars - 1];
		float x = last.x, y = last.y;
		s.draw();
		// The step length is 1.2 whatever the direction.
		assertEquals(1.2f, PApplet.dist(x, y, last.x, last.y), 1e-3f);
	}

	@Test
	public void pixelationFillsBlocksAndBlackensTheRemainders() {
		// 8 + 2 sin(1.2) = 9.86 truncates to 9, leaving 640 % 9 = 1 and 480 % 9 = 3
		s.pixelPulse(1.2f, 8, 2);
		assertArrayEquals(new int[] { 9, 1, 3 }, new int[] { s.blockSize, s.noCrashX, s.noCrashY });
		s.loadPixels();
		for (int i = 0; i < s.pixels.length; i++) {
			s.pixels[i] = 0xFF000000 | i;
		}
		int[] before = s.pixels.clone();
		s.updatePixels();
		s.pixelate();
		s.loadPixels();
		// Pixel (639, 476) lies in the one leftover column and (0, 477) in the three leftover
		// rows, so pixelate leaves both as they were.
		assertEquals(before[640 * 477 - 1], s.pixels[640 * 477 - 1]);
		assertEquals(before[640 * 477], s.pixels[640 * 477]);
		s.correctBorder();
		s.loadPixels();
		assertEquals(s.color(0), s.pixels[640 * 477 - 1]);
		assertEquals(s.color(0), s.pixels[640 * 477]);
		// The last whole block, from (630, 468) to (638, 476), has its top-left colour.
		assertEquals(before[640 * 468 + 630], s.pixels[640 * 476 + 638]);
	}

	@Test
	public void stopClosesTheMusicAndPausesTheSketch() throws InterruptedException {
		starpix t = start();
		long outputs = outputs();
		t.stop();
		// Polls for up to five seconds.
		for (int i = 0; i < 50 && outputs() == outputs; i++) {
			Thread.sleep(100);
		}
		assertEquals(outputs - 1, outputs());
		assertTrue(t.paused);
	}
}
