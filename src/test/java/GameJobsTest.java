/*
 * Runs the menu jobs on the one game started by GameHost, driving the canvas with key presses and
 * reading the game's gameState array, enemy arrays and record store to check the result. Each job
 * starts from the menu with GameHost.pick and returns there, mostly through the right soft key, so
 * the next test can pick again. The tests share the running MIDlet and its canvas rather than
 * building their own.
 */
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 2 to 7 through the running game; each test leaves it at the menu. */
public class GameJobsTest {
	static Galaxian.GameCanvas game;

	@BeforeClass
	public static void startGame() throws Exception {
		GameHost.start(true);
		game = GameHost.game;
		game.gameState[25] = 15;
	}

	@Test
	public void keyDuringIntroJumpsToMenu() {
		// The key pressed on screen 2 during start jumps straight to the menu (1000), so screen 3
		// never shows; StartTest, started without the key, sees 1, 2, 3, 1000.
		assertEquals(Arrays.asList(1, 2, 1000), GameHost.startup);
	}

	@Test
	public void menuSelectionWraps() throws Exception {
		// The test relies on the highlight resting on item 0 when it begins.
		assertEquals(0, GameHost.midlet.menuIndex);
		// UP from the first item wraps to the last, item 4, and DOWN from item 4 wraps back to 0.
		GameHost.press(GameHost.UP);
		assertEquals(4, GameHost.midlet.menuIndex);
		GameHost.press(GameHost.DOWN);
		assertEquals(0, GameHost.midlet.menuIndex);
	}

	@Test
	public void newGameShowsReadyThenPlays() throws Exception {
		GameHost.pick(0);
		GameHost.frames(2);
		// Two frames after the pick the game is on screen 4, which must come before screens 9 and
		// 7.
		assertEquals(4, game.gameState[0]);
		GameHost.awaitState(9);
		assertEquals(2, game.gameState[2]);
		GameHost.awaitState(7);
		int x = game.gameState[49];
		GameHost.hold(GameHost.RIGHT, 3);
		assertTrue(game.gameState[49] > x);
		x = game.gameState[49];
		GameHost.hold(GameHost.LEFT, 3);
		assertTrue(game.gameState[49] < x);
		GameHost.press(GameHost.FIRE);
		// FIRE puts a shot in flight, which GameRulesTest also sets up by writing 1 to
		// gameState[56].
		assertEquals(1, game.gameState[56]);
		// gameState[2] read 2 on screen 9; raising it to 9 gives killOne room to lose ships while
		// it lines up a shot.
		game.gameState[2] = 9;
		GameHost.killOne();
		GameHost.backToMenu();
	}

	@Test
	public void pauseResumesAndReturnsToMenu() throws Exception {
		GameHost.pick(0);
		GameHost.awaitState(7);
		// The right soft key sets the pause flag gameState[33] to 1, and FIRE clears it again.
		GameHost.press(GameHost.SOFT_RIGHT);
		assertEquals(1, game.gameState[33]);
		GameHost.press(GameHost.FIRE);
		assertEquals(0, game.gameState[33]);

		Display display = Display.getDisplay(GameHost.midlet);
		// Putting another screen in front of the canvas and then showing it again must leave the
		// game paused; both loops poll until isShown has actually changed.
		display.setCurrent(new Form(""));
		while (Galaxian.isShown(GameHost.midlet)) {
			Thread.sleep(5);
		}
		display.setCurrent(game);
		while (!Galaxian.isShown(GameHost.midlet)) {
			Thread.sleep(5);
		}
		GameHost.frames(3);
		assertEquals(1, game.gameState[33]);
		// From the pause, the right soft key leads back to the menu.
		GameHost.press(GameHost.SOFT_RIGHT);
		GameHost.awaitState(1000);
	}

	@Test
	public void gameOverStoresTheHighScoreShownInTheMenu() throws Exception {
		GameHost.pick(0);
		GameHost.awaitState(7);
		GameHost.killOne();
		// After one kill, so the score is above zero, gameState[2] is set to 0. Each step then
		// steers toward the last enemy, in index order, whose state is 3 to 6, or else holds the
		// ship's x. The ship meets the enemy and the game ends, within at most 3000 steps.
		game.gameState[2] = 0;
		for (int i = 0; i < 3000 && GameHost.state() != 1000; i++) {
			int target = game.gameState[49];
			for (int e = 0; e < 3; e++) {
				if (game.enemyState[e] >= 3 && game.enemyState[e] <= 6) {
					target = game.enemyX[e];
				}
			}
			GameHost.steer(target);
		}
		assertEquals(1000, GameHost.state());
		int score = game.gameState[3];
		// The score is stored as a 4-byte big-endian int, the ByteBuffer default, in records 3 and
		// 2 of the store.
		RecordStore store = RecordStore.openRecordStore("GalaxianNew", false);
		assertEquals(score, ByteBuffer.wrap(store.getRecord(3)).getInt());
		assertEquals(score, ByteBuffer.wrap(store.getRecord(2)).getInt());
		store.closeRecordStore();

		// A fresh GameCanvas must read the stored score into gameState[32]; soundManager is put
		// back afterwards so the running game keeps the player it had.
		Controller sound = GameHost.midlet.soundManager;
		assertEquals(score, GameHost.midlet.new GameCanvas().gameState[32]);
		GameHost.midlet.soundManager = sound;

		GameHost.frames(2);
		// Menu item 2 raises highScoreShown and shows the same score, and the right soft key
		// clears the flag and leaves the game on the menu.
		GameHost.pick(2);
		GameHost.frames(2);
		assertTrue(Galaxian.highScoreShown);
		assertEquals(score, game.gameState[32]);
		GameHost.press(GameHost.SOFT_RIGHT);
		assertFalse(Galaxian.highScoreShown);
		assertEquals(1000, game.gameState[0]);
	}

	@Test
	public void helpScrollsClosesAndOpensAgain() throws Exception {
		GameHost.pick(1);
		GameHost.frames(2);
		assertEquals(10, game.gameState[0]);
		// DOWN must change the painted help and UP must restore it pixel for pixel; comparing
		// whole canvases avoids depending on the help text.
		int[] top = GameHost.snapshot(game);
		GameHost.press(GameHost.DOWN);
		assertFalse(Arrays.equals(top, GameHost.snapshot(game)));
		GameHost.press(GameHost.UP);
		assertArrayEquals(top, GameHost.snapshot(game));
		GameHost.press(GameHost.SOFT_RIGHT);
		GameHost.awaitState(1000);

		GameHost.frames(2);
		GameHost.pick(1);
		// Forty frames after reopening, the game is still on screen 10, so the help screen does
		// not close on its own.
		GameHost.frames(40);
		assertEquals(10, game.gameState[0]);
		GameHost.press(GameHost.SOFT_RIGHT);
		GameHost.awaitState(1000);
	}

	@Test
	public void soundItemAndStarToggleSound() throws Exception {
		SoundManager sound = (SoundManager) GameHost.midlet.soundManager;
		// Picking item 3 leaves gameState[27] at 0 and the player inactive, and the star key sets
		// both back on.
		GameHost.pick(3);
		GameHost.frames(2);
		assertEquals(0, game.gameState[27]);
		assertFalse(sound.active);
		GameHost.press(Canvas.KEY_STAR);
		assertEquals(1, game.gameState[27]);
		assertTrue(sound.active);
	}
}
