import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 9 and the sound rules, with the .mid placeholders in MicroEmulator's own MIDI player. */
public class SoundTest {
	/** The priorities GameCanvas.run loads the sounds with. */
	static final int[] GAME_PRIORITIES = { 8, 4, 5, 5, 7, 6, 3, 2, 1 };

	/** Both sound players, loaded like GameCanvas.run loads them, with the given priorities and loop counts. */
	static Controller[] loaded(int[] priorities, int... loops) throws Exception {
		Controller[] both = { new SoundManager(true, true), new NamedSoundManager(true, true) };
		for (Controller sound : both) {
			String[] files = { "gx0.mid", null, "gx2.mid", "gx3.mid", "gx4.mid", "gx5.mid", null, null, null };
			sound.load(files, null, priorities, loops);
			while (sound.read() > 0) {
			}
			sound.resume();
		}
		return both;
	}

	static Controller[] playOnce() throws Exception {
		return loaded(GAME_PRIORITIES, 1, 1, 1, 1, 1, 1, 1, 1, 1);
	}

	@Test
	public void gameEventStartsItsSound() throws Exception {
		for (Controller sound : playOnce()) {
			sound.setKeyState(0, true);
			assertTrue(sound.getClass().getName(), sound.isKeyDown(0));
		}
	}

	@Test
	public void loadRejectsArraysOfUnequalLength() {
		for (Controller sound : new Controller[] { new SoundManager(true, true), new NamedSoundManager(true, true) }) {
			try {
				sound.load(new String[] { "gx0.mid", "gx2.mid" }, null, new int[] { 1 }, null);
				fail(sound.getClass().getName());
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void lowerPriorityDoesNotCutAHigherOne() throws Exception {
		for (Controller sound : playOnce()) {
			sound.setKeyState(2, true);
			sound.setKeyState(0, true);
			sound.setKeyState(2, true);
			assertTrue(sound.getClass().getName(), sound.isKeyDown(0));
			assertFalse(sound.getClass().getName(), sound.isKeyDown(2));
		}
	}

	@Test
	public void withoutPrioritiesANewSoundCutsIn() throws Exception {
		for (Controller sound : loaded(null, 1, 1, 1, 1, 1, 1, 1, 1, 1)) {
			sound.setKeyState(0, true);
			sound.setKeyState(2, true);
			assertTrue(sound.getClass().getName(), sound.isKeyDown(2));
		}
	}

	@Test
	public void pauseAfterALoopingSoundGaveWayToAFailedOne() {
		NamedSoundManager sound = new NamedSoundManager(true, false);
		// MicroEmulator makes no AMR player.
		sound.load(new String[] { "gx0.mid", "gx2.amr" }, null, null, new int[] { 0, 1 });
		sound.setKeyState(0, true);
		sound.setKeyState(1, true);
		sound.stop2();
		sound.pause();
	}

	@Test
	public void pressStopsASound() throws Exception {
		for (Controller sound : playOnce()) {
			sound.setKeyState(0, true);
			sound.press(0);
			assertFalse(sound.getClass().getName(), sound.isKeyDown(0));
		}
	}

	@Test
	public void start2SilencesAndResetRestartsOnlyLoopingSounds() throws Exception {
		for (Controller sound : loaded(GAME_PRIORITIES, 0, 1, 1, 1, 1, 1, 1, 1, 1)) {
			sound.setKeyState(0, true);
			sound.start2();
			assertFalse(sound.getClass().getName(), sound.isKeyDown(0));
			sound.reset();
			assertTrue(sound.getClass().getName(), sound.isKeyDown(0));
		}
		for (Controller sound : playOnce()) {
			sound.setKeyState(0, true);
			sound.start2();
			sound.reset();
			assertFalse(sound.getClass().getName(), sound.isKeyDown(0));
		}
	}
}
