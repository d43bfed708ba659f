/*
 * Tests the demo sketch without opening a window. Before each test, a new sketch gets a 960x540
 * offscreen Java2D surface that is already inside beginDraw with a white background. Afterwards
 * the draw is ended and the audio library is stopped if it was created. Drawing tests call
 * drawDemo and drawPixel at chosen millisecond times, then read pixels back. Audio tests call
 * setupAudio first and then drive keyPressed through press.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;

/**
 * Runs the sketch's own methods on an offscreen Java2D canvas, so that no OpenGL is needed, and
 * plays the song from data/ on the machine's sound output (stubs/headless gives one).
 */
public class demoTest {
	static final int WHITE = 0xFFFFFFFF, BLACK = 0xFF000000;
	demo sketch;

	@Before
	public void createSketch() {
		sketch = new demo();
		PGraphicsJava2D g = new PGraphicsJava2D();
		g.setParent(sketch);
		g.setPrimary(false);
		g.setSize(960, 540);
		sketch.g = g;
		// Points the sketch at the working directory, so its data/ folder is looked up from where
		// the tests run.
		sketch.sketchPath = System.getProperty("user.dir");
		// Drawing needs an open draw, which endDraw in the teardown closes.
		g.beginDraw();
		g.background(WHITE);
	}

	@After
	public void stopSketch() {
		sketch.g.endDraw();
		// minim exists only after setupAudio, so the drawing tests skip stopping it.
		if (sketch.minim != null) {
			sketch.minim.stop();
		}
	}

	/**
	 * Sets key and keyCode as Processing would, where arrows come as CODED plus a keyCode, and
	 * returns whatever keyPressed printed. The finally restores System.out even if the handler
	 * throws.
	 */
	String press(int key, int keyCode) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			sketch.key = (char) key;
			sketch.keyCode = keyCode;
			sketch.keyPressed();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	void setPixel(int x, int y, int c) {
		sketch.loadPixels();
		// pixels is row-major, so (100, 100) is index 100*960 + 100 = 96100.
		sketch.pixels[y*960 + x] = c;
		sketch.updatePixels();
	}

	int[] canvas() {
		sketch.loadPixels();
		// Cloned so that later drawing cannot change the snapshot.
		return sketch.pixels.clone();
	}

	@Test
	public void setupAudioPlaysTheSong() throws Exception {
		sketch.setupAudio();
		assertTrue(sketch.song.isPlaying());
		int start = sketch.song.position();
		// Position must advance by more than 500 ms during this 1000 ms sleep.
		Thread.sleep(1000);
		assertTrue(sketch.song.position() > start + 500);
	}

	@Test
	public void drawDemoDrawsEachSectionsCircles() {
		sketch.drawDemo(2000); // intro disc, diameter 0.4*(3000-2000) = 400
		// A diameter of 400 around the centre (480, 270) gives radius 200, so x = 675 lies inside
		// and 685 lies outside.
		assertEquals(BLACK, sketch.get(480 + 195, 270));
		assertEquals(WHITE, sketch.get(480 + 205, 270));

		sketch.background(WHITE);
		sketch.drawDemo(5000); // black circle on an orbit of radius 20
		assertEquals(BLACK, sketch.get(PApplet.floor(PApplet.sin(5)*20 + 480), PApplet.floor(PApplet.cos(5)*20 + 270)));
		assertEquals(WHITE, sketch.get(480, 270));

		sketch.drawDemo(15000); // red epicycle of radius 25 around an orbit of radius 120
		assertEquals(0xFFFF0000, sketch.get(PApplet.floor(PApplet.sin(15)*120 + PApplet.sin(90)*25 + 480),
				PApplet.floor(PApplet.cos(15)*120 - PApplet.cos(90)*25 + 270)));

		float phase = 25, rad2 = 1.3f*25, rad3 = 0.7f*25; // green and blue pair
		sketch.drawDemo(25000);
		assertEquals(0xFF00FF00, sketch.get(PApplet.floor(PApplet.sin(phase)*180 + PApplet.sin(6*phase + PApplet.HALF_PI)*rad2 + 480),
				PApplet.floor(PApplet.cos(phase)*180 - PApplet.cos(6*phase + PApplet.HALF_PI)*rad3 + 270)));
		assertEquals(0xFF0000FF, sketch.get(PApplet.floor(PApplet.sin(phase)*180 - PApplet.sin(6*phase)*rad3 + 480),
				PApplet.floor(PApplet.cos(phase)*180 + PApplet.cos(6*phase)*rad2 + 270)));

		// At 60000 ms drawDemo must leave the canvas untouched.
		int[] before = canvas();
		sketch.drawDemo(60000);
		assertArrayEquals(before, canvas());
	}

	@Test
	public void drawPixelFillsSmearsAndBlurs() {
		sketch.drawPixel(0);
		assertEquals(sketch.color(125), sketch.get(300, 200));

		sketch.background(WHITE);
		setPixel(100, 100, BLACK);
		sketch.drawPixel(5000); // smear: packed ints averaged, the upper neighbour first
		// Colours are averaged as signed packed ints, not per channel.
		int above = (4*WHITE + BLACK)/5;
		assertEquals(above, sketch.get(100, 99));
		assertEquals((above + BLACK + WHITE + above + WHITE)/5, sketch.get(100, 100));

		sketch.background(WHITE);
		setPixel(100, 100, BLACK);
		setPixel(0, 100, BLACK);
		setPixel(0, 0, BLACK);
		sketch.drawPixel(75000); // blur alone
		// Expected values mix already blurred neighbours (inner) with untouched ones. For example,
		// 1785/9 truncates to 198.
		int inner = (int) ((255 + 5*255 + 255 + 255 + 0)/9f);
		assertEquals(sketch.color((int) ((inner + 0 + 255 + inner + 255)/9f)), sketch.get(100, 100));
		int edge = (int) ((5*255 + 255 + 255 + 0)/8f);
		// At column 0 the divisor is 8 instead of 9.
		assertEquals(sketch.color((int) ((0 + 255 + edge + 255)/8f)), sketch.get(0, 100));
		assertEquals(BLACK, sketch.get(0, 0));

		// At 85000 and 90000 ms drawPixel changes nothing.
		int[] before = canvas();
		sketch.drawPixel(85000);
		sketch.drawPixel(90000);
		assertArrayEquals(before, canvas());
	}

	@Test
	public void sectionsStartStrictlyAfterTheirTime() {
		setPixel(100, 100, BLACK);
		int[] before = canvas();
		// A time of exactly 3000 ms draws nothing in either method.
		sketch.drawDemo(3000);
		sketch.drawPixel(3000);
		assertArrayEquals(before, canvas());
	}

	@Test
	public void leftAndRightSeek() {
		sketch.setupAudio();
		// Paused, so the position moves only by seeking.
		sketch.song.pause();
		int start = sketch.song.position();
		press(PApplet.CODED, PApplet.RIGHT);
		press(PApplet.CODED, PApplet.RIGHT);
		assertEquals(start + 2*sketch.SONG_SKIP_MILLISECONDS, sketch.song.position());
		press(PApplet.CODED, PApplet.LEFT);
		assertEquals(start + sketch.SONG_SKIP_MILLISECONDS, sketch.song.position());
	}

	@Test
	public void spacePausesAndResumes() {
		sketch.setupAudio();
		press(' ', 0);
		assertFalse(sketch.song.isPlaying());
		press(' ', 0);
		assertTrue(sketch.song.isPlaying());
	}

	@Test
	public void enterPrintsThePosition() {
		sketch.setupAudio();
		sketch.song.pause();
		// Enter prints the position followed by ", " and no newline.
		assertEquals(sketch.song.position() + ", ", press('\n', 0));
	}

	@Test
	public void otherKeysLeaveTheSongAsItWas() {
		sketch.setupAudio();
		sketch.song.pause();
		int start = sketch.song.position();
		// An empty string means the key printed nothing.
		assertEquals("", press(PApplet.CODED, PApplet.UP));
		assertEquals("", press('a', 0));
		assertFalse(sketch.song.isPlaying());
		assertEquals(start, sketch.song.position());
	}
}
