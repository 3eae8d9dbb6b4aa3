/*
 * Checks the sound rules against both Controller players, SoundManager and NamedSoundManager,
 * playing the .mid files through MicroEmulator's MIDI player. loaded builds and loads both players
 * the way the game does. Each test then plays sounds by index and reads isPlaying to check
 * priority, cut-in, stop and the looping rules of disable and enable.
 */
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
			// Slots 1, 6, 7 and 8 carry no file.
			String[] files = { "gx0.mid", null, "gx2.mid", "gx3.mid", "gx4.mid", "gx5.mid", null, null, null };
			sound.load(files, null, priorities, loops);
			// loadNext is called until it returns 0 or less; stopAll then leaves nothing playing.
			while (sound.loadNext() > 0) {
			}
			sound.stopAll();
		}
		return both;
	}

	static Controller[] playOnce() throws Exception {
		return loaded(GAME_PRIORITIES, 1, 1, 1, 1, 1, 1, 1, 1, 1);
	}

	@Test
	public void gameEventStartsItsSound() throws Exception {
		for (Controller sound : playOnce()) {
			sound.play(0, true);
			assertTrue(sound.getClass().getName(), sound.isPlaying(0));
		}
	}

	@Test
	public void loadRejectsArraysOfUnequalLength() {
		for (Controller sound : new Controller[] { new SoundManager(true, true), new NamedSoundManager(true, true) }) {
			try {
				// Two files with a single priority are rejected by both players.
				sound.load(new String[] { "gx0.mid", "gx2.mid" }, null, new int[] { 1 }, null);
				fail(sound.getClass().getName());
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void lowerPriorityDoesNotCutAHigherOne() throws Exception {
		for (Controller sound : playOnce()) {
			// Sound 0 has priority 8 and sound 2 has priority 5. So 0 replaces 2, and the second
			// request for 2 is refused while 0 plays.
			sound.play(2, true);
			sound.play(0, true);
			sound.play(2, true);
			assertTrue(sound.getClass().getName(), sound.isPlaying(0));
			assertFalse(sound.getClass().getName(), sound.isPlaying(2));
		}
	}

	@Test
	public void withoutPrioritiesANewSoundCutsIn() throws Exception {
		// With no priorities, the later request cuts in on the sound that is playing.
		for (Controller sound : loaded(null, 1, 1, 1, 1, 1, 1, 1, 1, 1)) {
			sound.play(0, true);
			sound.play(2, true);
			assertTrue(sound.getClass().getName(), sound.isPlaying(2));
		}
	}

	@Test
	public void resumeAfterALoopingSoundGaveWayToAFailedOne() {
		NamedSoundManager sound = new NamedSoundManager(true, false);
		// MicroEmulator makes no AMR player.
		sound.load(new String[] { "gx0.mid", "gx2.amr" }, null, null, new int[] { 0, 1 });
		// Sound 0 loops (loop count 0) and gives way to sound 1, whose player cannot be made; the
		// test passes if suspend and resume throw nothing.
		sound.play(0, true);
		sound.play(1, true);
		sound.suspend();
		sound.resume();
	}

	@Test
	public void stopEndsASound() throws Exception {
		for (Controller sound : playOnce()) {
			sound.play(0, true);
			sound.stop(0);
			assertFalse(sound.getClass().getName(), sound.isPlaying(0));
		}
	}

	@Test
	public void disableSilencesAndEnableRestartsOnlyLoopingSounds() throws Exception {
		// A loop count of 0 marks sound 0 as looping, so enable starts it again. With a count of
		// 1, in the second loop, enable leaves it stopped.
		for (Controller sound : loaded(GAME_PRIORITIES, 0, 1, 1, 1, 1, 1, 1, 1, 1)) {
			sound.play(0, true);
			sound.disable();
			assertFalse(sound.getClass().getName(), sound.isPlaying(0));
			sound.enable();
			assertTrue(sound.getClass().getName(), sound.isPlaying(0));
		}
		for (Controller sound : playOnce()) {
			sound.play(0, true);
			sound.disable();
			sound.enable();
			assertFalse(sound.getClass().getName(), sound.isPlaying(0));
		}
	}
}
