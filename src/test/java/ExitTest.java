/*
 * Drives the shared game host to menu item 4, waits for the portal canvas and fires its go
 * command. It then checks that the MIDlet has been replaced and that the first message
 * MicroEmulator reported is the request for the device to handle the portal URL.
 */
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** Job 8: 退出 shows the portal screen, and 进入 asks the device for the portal URL and ends. */
public class ExitTest {
	@Test
	public void exitShowsPortalAndEnterRequestsItsUrl() throws Exception {
		GameHost.start(true);
		List<String> messages = new Vector<>();
		// The listener is added before the menu pick so that the message raised by the go command
		// cannot be missed.
		Message.addListener((level, title, text, error) -> messages.add(text));
		GameHost.pick(4);
		Canvas_5wan portal = (Canvas_5wan) GameHost.awaitScreen(Canvas_5wan.class);
		assertEquals("进入", portal.go.getLabel());
		portal.commandAction(portal.go, portal);
		// Waits at most 1000 polls of 5 ms, about five seconds, for two things: the MIDlet change
		// and at least one message.
		for (int i = 0; i < 1000 && (MIDletBridge.getCurrentMIDlet() == GameHost.midlet || messages.isEmpty()); i++) {
			Thread.sleep(5);
		}
		assertNotSame(GameHost.midlet, MIDletBridge.getCurrentMIDlet());
		assertEquals("MIDlet requests that the device handle the following URL: http://portal.gameportal.example/",
				messages.get(0));
	}
}
