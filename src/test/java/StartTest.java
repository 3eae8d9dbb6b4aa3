/*
 * Starts the shared host with no key pressed, so the screens run 1, 2, 3, then the menu, 1000. It
 * then checks that the portal's out command ends the MIDlet.
 */
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Job 1, started with no key pressed, and the 离开 command of job 8. */
public class StartTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameHost.start(false);
	}

	@Test
	public void showsLogoIntroTitleThenMenu() {
		assertEquals(Arrays.asList(1, 2, 3, 1000), GameHost.startup);
	}

	@Test
	public void leaveEndsTheMidlet() throws Exception {
		GameHost.pick(4);
		Canvas_5wan portal = (Canvas_5wan) GameHost.awaitScreen(Canvas_5wan.class);
		// The check follows commandAction directly, so the MIDlet must already be replaced when
		// the call returns.
		portal.commandAction(portal.out, portal);
		assertNotSame(GameHost.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
