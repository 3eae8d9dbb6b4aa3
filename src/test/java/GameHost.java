import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts Wap_5wanOther once per test JVM in MicroEmulator's Headless host, as a user's host
 * would, and drives its canvas with the default device's key codes.
 */
final class GameHost {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;

	static Galaxian midlet;
	static Galaxian.GameCanvas game;
	/** The screens (gameState[0]) seen from the start, in order; startup holds those up to the menu. */
	static final List<Integer> seen = new ArrayList<>();
	static List<Integer> startup;

	/** Starts the MIDlet and waits for the menu; with skipIntro a key is pressed on the intro screen. */
	static synchronized void start(boolean skipIntro) throws Exception {
		if (midlet != null) {
			return;
		}
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Wap_5wanOther" });
		midlet = (Galaxian) MIDletBridge.getCurrentMIDlet();
		game = Galaxian.getGameCanvas(midlet);
		long end = System.currentTimeMillis() + 30000;
		while (state() != 1000) {
			assertTrue("no menu: " + seen, System.currentTimeMillis() < end);
			if (skipIntro && state() == 2) {
				game.keyPressed(Canvas.KEY_NUM5);
			}
			Thread.sleep(1);
		}
		frames(25);
		startup = new ArrayList<>(seen.subList(seen.indexOf(1), seen.size()));
	}

	static int state() {
		int s = game.gameState[0];
		if (seen.isEmpty() || seen.get(seen.size() - 1) != s) {
			seen.add(s);
		}
		return s;
	}

	/** Waits until the game has painted n more frames. */
	static void frames(int n) throws InterruptedException {
		int target = game.gameState[37] + n;
		long end = System.currentTimeMillis() + 20000;
		while (game.gameState[37] < target) {
			assertTrue("the game stopped painting", System.currentTimeMillis() < end);
			state();
			Thread.sleep(1);
		}
	}

	static void press(int key) throws InterruptedException {
		game.keyPressed(key);
		game.keyReleased(key);
		frames(2);
	}

	/** Waits, a frame at a time, until the screen is the given one. */
	static void awaitState(int s) throws InterruptedException {
		for (int i = 0; i < 2000 && state() != s; i++) {
			frames(1);
		}
		assertTrue("screen " + s + " never came: " + seen, state() == s);
	}

	/** Moves the menu highlight to item and picks it with FIRE. */
	static void pick(int item) throws InterruptedException {
		while (midlet.menuIndex != item) {
			press(DOWN);
		}
		game.keyPressed(FIRE);
		game.keyReleased(FIRE);
	}

	/** Waits until the display shows a screen of the given class. */
	static javax.microedition.lcdui.Displayable awaitScreen(Class<?> type) throws InterruptedException {
		javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(midlet);
		for (int i = 0; i < 2000 && !type.isInstance(display.getCurrent()); i++) {
			Thread.sleep(5);
		}
		assertTrue(type.isInstance(display.getCurrent()));
		return display.getCurrent();
	}

	/** Taps LEFT or RIGHT once toward x (1/16 px); true when the ship's shot would meet x. */
	static boolean steer(int x) throws InterruptedException {
		int dx = x - game.gameState[49];
		if (game.gameState[51] != 1 || Math.abs(dx) <= 100) {
			frames(1);
			return game.gameState[51] == 1;
		}
		hold(dx > 0 ? RIGHT : LEFT, 1);
		return false;
	}

	/** Holds a key down for n frames, then lets it go and waits n more. */
	static void hold(int key, int n) throws InterruptedException {
		game.keyPressed(key);
		frames(n);
		game.keyReleased(key);
		frames(n);
	}

	/** Lines the ship up under an enemy resting in formation and fires, until one is hit. */
	static void killOne() throws InterruptedException {
		for (int i = 0; i < 1000 && game.gameState[3] == 0; i++) {
			for (int e = 0; e < 3; e++) {
				if (game.enemyState[e] == 2 && steer(game.enemyX[e])) {
					press(FIRE);
					frames(8);
					break;
				}
			}
			frames(1);
		}
		assertTrue("no kill", game.gameState[3] > 0);
	}

	/** Pauses with the right soft key, then goes back to the menu with it. */
	static void backToMenu() throws InterruptedException {
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		awaitState(1000);
		frames(2);
	}

	/** Pixels of the canvas painted into a 176x220 image. */
	static int[] snapshot(Galaxian.GameCanvas canvas) {
		Image image = Image.createImage(176, 220);
		canvas.paint(image.getGraphics());
		return pixels(image);
	}

	static int[] pixels(Image image) {
		int[] rgb = new int[176 * 220];
		image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
		return rgb;
	}
}
