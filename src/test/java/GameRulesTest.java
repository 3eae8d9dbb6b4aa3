/*
 * Checks the game rules directly, mostly on a second canvas of the running MIDlet that only this
 * class steps by calling paint, so the results do not depend on the timing of the live game. shoot
 * sets up one enemy in front of a shot, and the scoring and extra-ship tests read the score
 * change. Other tests change the level on the live canvas and watch the wave values, exercise
 * TextScroller's row counting and scrolling, and call LocalizedText.wrap on help text injected
 * through reflection.
 */
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: scoring, waves, the help scroller and the text wrapping. */
public class GameRulesTest {
	static Galaxian.GameCanvas game;
	/** A second canvas of the running MIDlet, stepped only by this test's paint calls. */
	static Galaxian.GameCanvas field;
	static Graphics g;

	@BeforeClass
	public static void startGame() throws Exception {
		GameHost.start(true);
		game = GameHost.game;
		// The GameCanvas constructor is followed by restoring soundManager, so the running game
		// keeps its player.
		Controller sound = GameHost.midlet.soundManager;
		field = GameHost.midlet.new GameCanvas();
		GameHost.midlet.soundManager = sound;
		// What GameCanvas.run sets before play.
		field.spriteSheet = game.spriteSheet;
		field.screenWidth = game.screenWidth;
		field.fieldHeight = game.fieldHeight;
		field.bombLine = game.bombLine;
		field.gameState[24] = 1;
		g = Image.createImage(176, 220).getGraphics();
	}

	/** Puts enemy 0 in the path of a live shot, plays one step and returns the points scored. */
	static int shoot(int type, int state, int escorts, int escortsShot) {
		int[] s = field.gameState;
		// Puts the field on screen 7 with 3 ships and no other enemies, so only enemy 0 can be hit
		// and the ship count is the same before each call.
		s[0] = 7;
		s[2] = 3;
		s[51] = 3; // the ship waits off the field
		s[53] = 100;
		// Enemy 0 is given a timer, slot 0 and a slot owner, then placed at 1000, 1000.
		Arrays.fill(field.enemyState, 0);
		field.enemyType[0] = type;
		field.enemyState[0] = state;
		field.enemyTimer[0] = 40;
		field.escortCount[0] = escorts;
		field.attackCount[0] = escortsShot;
		field.enemySlot[0] = 0;
		field.slotOwner[0] = 1;
		field.enemyX[0] = 1000;
		field.enemyY[0] = 1000;
		// The shot is live and starts 160 to the right of enemy 0 and 290 below it; the single
		// paint call steps the game once and resolves the hit.
		s[56] = 1;
		s[54] = 1000 + 160;
		s[55] = 1000 + 160 + 130;
		int before = s[3];
		field.paint(g);
		return s[3] - before;
	}

	@Test
	public void killsScoreByTypeDiveAndEscorts() {
		// Enemies in state 2 score 30, 40, 50 and 60 for types 0 to 3. In state 3, type 0 scores
		// 60 and type 3 scores 150. Type 3 with 1 escort scores 200, with 2 escorts of which 1 was
		// shot 300, and with both shot 800.
		assertEquals(30, shoot(0, 2, 0, 0));
		assertEquals(40, shoot(1, 2, 0, 0));
		assertEquals(50, shoot(2, 2, 0, 0));
		assertEquals(60, shoot(3, 2, 0, 0));
		assertEquals(60, shoot(0, 3, 0, 0));
		assertEquals(150, shoot(3, 3, 0, 0));
		assertEquals(200, shoot(3, 3, 1, 0));
		assertEquals(300, shoot(3, 3, 2, 1));
		assertEquals(800, shoot(3, 3, 2, 2));
	}

	@Test
	public void extraShipAt2000AndEach5000() {
		// 1990 + 30 = 2020 crosses 2000, so the ships go from 3 to 4. The next kill, at 2050 with
		// the ships reset to 3 by shoot, crosses nothing and leaves 3. 4990 + 30 = 5020 crosses
		// 5000 and gives 4 again.
		field.gameState[3] = 1990;
		shoot(0, 2, 0, 0);
		assertEquals(4, field.gameState[2]);
		shoot(0, 2, 0, 0);
		assertEquals(3, field.gameState[2]);
		field.gameState[3] = 4990;
		shoot(0, 2, 0, 0);
		assertEquals(4, field.gameState[2]);
	}

	@Test
	public void levelPicksWaveAndWaveSize() throws Exception {
		// Each row is a level, the expected gameState[42] and the expected gameState[39]. Writing
		// the level into the live game must take effect within two painted frames.
		int[][] levelWaveSize = { { 1, 0, 5 }, { 10, 9, 9 }, { 33, 20, 14 }, { 44, 31, 20 }, { 45, 20, 18 } };
		for (int[] c : levelWaveSize) {
			game.gameState[1] = c[0];
			GameHost.frames(2);
			assertEquals("wave of level " + c[0], c[1], game.gameState[42]);
			assertEquals("size of level " + c[0], c[2], game.gameState[39]);
		}
	}

	static int[] render(TextScroller text) throws TextFormatException {
		Image image = Image.createImage(176, 220);
		text.paint(image.getGraphics(), 0, 0, 176, 220, 10);
		return GameHost.pixels(image);
	}

	@Test(expected = TextFormatException.class)
	public void paintBeforeWrapTextThrows() throws Exception {
		// A TextScroller must be given text with wrapText before it can paint.
		render(new TextScroller(game));
	}

	@Test
	public void wrapTextCountsRowsAndScrollingStopsAtBothEnds() throws Exception {
		TextScroller text = new TextScroller(game);
		// 12 rows, one of them empty, in a box that shows 220 / 22 = 10.
		assertEquals(12, text.wrapText("1\\2\\3\\4\\5\\\\7\\8\\9\\10\\11\\12\\", 220));
		int[] top = render(text);
		// UP at the top changes nothing. With 12 rows and 10 shown, two DOWN presses reach the end
		// and a third changes nothing. Two UP presses give back the top exactly.
		text.handleKey(GameHost.UP);
		assertArrayEquals(top, render(text));
		text.handleKey(GameHost.DOWN);
		text.handleKey(GameHost.DOWN);
		int[] end = render(text);
		assertFalse(Arrays.equals(top, end));
		text.handleKey(GameHost.DOWN);
		assertArrayEquals(end, render(text));
		text.handleKey(GameHost.UP);
		text.handleKey(GameHost.UP);
		assertArrayEquals(top, render(text));
	}

	@Test
	public void wrapTextKeepsALastLineWithNoBackslash() throws Exception {
		TextScroller text = new TextScroller(game);
		// The text after the last backslash still counts as a row. "1\2" paints differently from
		// "1\" alone, so the trailing 2 is kept.
		assertEquals(2, text.wrapText("1\\2", 220));
		TextScroller first = new TextScroller(game);
		first.wrapText("1\\", 220);
		assertFalse(Arrays.equals(render(first), render(text)));
	}

	static final String WORDS = "aaaa bbbb cccc dddd eeee ffff gggg hhhh iiii jjjj kkkk llll mmmm nnnn oooo";

	/** LocalizedText.wrap of the given help text for a box of the given width. */
	static String[] wrap(String source, boolean wordWrap, int width) throws Exception {
		LocalizedText text = new LocalizedText("zh-CN");
		Field help = LocalizedText.class.getDeclaredField("helpSource");
		help.setAccessible(true);
		// helpSource is set through reflection so that any text can be wrapped with the game's own
		// font.
		help.set(text, source);
		text.wordWrap = wordWrap;
		text.wrap(game.font, width);
		return text.lines;
	}

	@Test
	public void wrapKeepsCentreMarkAndIndentOnEveryPiece() throws Exception {
		// The paragraph marked %C% is wrapped into pieces that each keep the %C% prefix and all
		// come before the indented ones. Each piece of the %I%%I% paragraph starts with exactly
		// two spaces. Joining the pieces with spaces rebuilds WORDS, so no word is lost or split.
		String[] lines = wrap("%C%" + WORDS + "\r\n%I%%I%" + WORDS, true, 176);
		StringBuilder centred = new StringBuilder();
		StringBuilder indented = new StringBuilder();
		for (String line : lines) {
			if (line.startsWith("%C%")) {
				assertEquals(0, indented.length());
				centred.append(' ').append(line.substring(3));
			} else {
				assertTrue(line, line.startsWith("  ") && line.charAt(2) != ' ');
				indented.append(' ').append(line.substring(2));
			}
		}
		assertTrue(lines.length >= 4);
		assertEquals(" " + WORDS, centred.toString());
		assertEquals(" " + WORDS, indented.toString());
	}

	@Test(timeout = 10000)
	public void wrapEndsOnAnIndentedWordWiderThanTheBox() throws Exception {
		int w = game.font.charWidth('a');
		// The box leaves 6 character widths of room. " aaaa" fits, and the 10-character word is
		// still placed on a line of its own with its one-space indent, so the loop ends within the
		// timeout.
		assertArrayEquals(new String[] { " aaaa", " bbbbbbbbbb" }, wrap("%I%aaaa bbbbbbbbbb", true, 6 * w + 4));
	}

	@Test
	public void wrapBreaksWordsAndCharactersAtWidthLessFour() throws Exception {
		int w = game.font.charWidth('a'); // a monospaced font
		// Three words, 14 characters, fill the width less 4 exactly.
		assertArrayEquals(new String[] { "aaaa bbbb cccc", "dddd eeee ffff", "gggg hhhh iiii", "jjjj kkkk llll",
				"mmmm nnnn oooo" }, wrap(WORDS, true, 14 * w + 4));
		// 20 characters are one pixel too wide for the width less 4.
		String solid = WORDS.replace(" ", "");
		// The room is 20w − 1 pixels, so lines hold 19 characters. The 60 characters split 19, 19,
		// 19 and 3, four pieces that join back to the source.
		String[] chars = wrap(solid, false, 20 * w + 3);
		assertEquals(4, chars.length);
		assertEquals(19, chars[0].length());
		assertEquals(solid, String.join("", chars));
	}
}
