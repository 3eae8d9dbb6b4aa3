/*
 * Plays sounds named by resource paths through one Player at a time, creating it when a sound is
 * played. load must run first: it stores the per-sound arrays, fills in defaults and sizes the
 * loop flags that play, stop, enable and resume share. play decides whether to reuse, replace or
 * ignore the player from the suspended and active flags, play limits and priorities. Endless loops
 * (loop count 0) continue because playerUpdate restarts the player at end of media.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class NamedSoundManager implements Controller, PlayerListener {

    /**
     * The player for the sound at index current; it is closed and replaced whenever a different
     * key is played.
     */
    public Player player;

    /**
     * Per-sound flag, set only for the key last played with loop count 0; enable and resume use it
     * to bring that loop back.
     */
    private boolean[] looping;
    public int[] priorities;
    private String[] files;
    public int[] loopCounts;
    /**
     * When given, play skips a key whose entry is -2 or at least 1, so only other values let it
     * sound.
     */
    public int[] playLimits;

    public boolean active = true;
    public boolean suspended = false;

    /**
     * Index of the sound the player was made for; it stays 0 until the first play.
     */
    public int current;

    private boolean started;
    public boolean countTaken;
    public static String tag = "";


    public NamedSoundManager(boolean active, boolean suspended) {
        this.active = active;
        this.suspended = suspended;
    }

    public void load(String[] files, int[] playLimits, int[] priorities,
            int[] loopCounts) throws IllegalArgumentException {

        // Lets loadNext report the count once per load.
        countTaken = false;

        this.files = files;
        this.playLimits = playLimits;
        this.priorities = priorities;
        // With all-zero priorities the priority check in play never blocks, so any sound replaces
        // the current one.
        if (priorities == null) {
            this.priorities = new int[this.files.length];
        }
        this.loopCounts = loopCounts;
        // Missing loop counts default to 1 for every sound, so nothing loops endlessly.
        if (loopCounts == null) {
            this.loopCounts = new int[this.files.length];
            for (int i = this.loopCounts.length - 1; i >= 0; i--) {
                this.loopCounts[i] = 1;
            }
        }

        // The check compares the caller's arrays, not the defaults built above, so a null array
        // passes its own clause; the empty block means the lengths agree.
        if ((playLimits == null
                || (this.files.length == playLimits.length))
                
                && (priorities == null
                || (this.files.length == priorities.length))
                
                && (loopCounts == null
                || (this.files.length == loopCounts.length)))
            	
        {

            
        } else {
            throw new IllegalArgumentException(
                    "loadSoundsByName: lengths of arrays do not match");
        }


        looping = new boolean[this.files.length];

    }

    /**
     * Players are made on demand in play, so there is nothing to load here: the first call after
     * load reports all files as done, and later calls return 0.
     */
    public int loadNext() {

        if (!countTaken) {
            countTaken = true;
            return files.length;
        } else {
            return 0;
        }
    }

    public Player createPlayer(int index) {

        Player player = null;

        String fileExt;
        String soundType;

        String sound = files[index];

        // Only .mid, .mp3, .amr and .wav are accepted; others throw, and play catches that.
        // A failed creation returns null.
        fileExt = sound.substring(sound.lastIndexOf('.')).toLowerCase();
        if (fileExt.equals(".mid")) {
            soundType = "audio/midi";
        } else if (fileExt.equals(".mp3")) {
            soundType = "audio/mpeg";
        } else if (fileExt.equals(".amr")) {
            soundType = "audio/amr";
        } else if (fileExt.equals(".wav")) {
            soundType = "audio/x-wav";
        } else {
            throw new IllegalArgumentException("Unsupported sound type: "
                    + fileExt);
        }

        try {
            // getResourceAsStream resolves the path relative to this class's package unless it
            // starts with '/'.
            player = Manager.createPlayer(getClass().getResourceAsStream(
                    sound), soundType);

        } catch (Exception e) {}

        return player;
    }

    public void play(int key, boolean restart) {
        int currentState;

        // Without a player the state counts as 0 (Player.CLOSED), never STARTED, so the priority
        // check below cannot block.
        if (player == null) {
            currentState = 0;
        } else {
            currentState = player.getState();
        }
        
        if(suspended ||  (files[key] == null ))
        {
            return;
        } 

        if ((playLimits != null && 
        		(playLimits[key] == -2 || playLimits[key] >= 1)))
        {
           return;
        }

        
        // A lower-priority sound is ignored while another plays, but an equal one takes over.
        // Example: current priority 2 and new priority 1 does nothing; a new priority of 2
        // replaces the current sound.
        if ((currentState == Player.STARTED)
                && (priorities[key] < priorities[current])) {
        }
        /**创建一个播放器或为新的播放器实例重设一个播放器**/
        else {

            // The same key reuses the player. With restart set while playing, the player is
            // deallocated before start.
            if ((player != null) && (current == key)) {
                try {
                    if (restart && currentState == Player.STARTED) {
                        player.deallocate();

                    }
                } catch (Exception e) {
                }
            } else {

                if (player != null) {

                    try {
                        // The old player is closed to release its resources before a new one is
                        // made; errors are ignored.
                        player.close();
                        player = null;
                    } catch (Exception e) {
                    }
                }

                try {
                    player = createPlayer(key);

                    // current changes even when createPlayer returns null, so stop and isPlaying
                    // then refer to the new key with no player.
                    current = key;

                } catch (Exception e) {
                }
            }

            try {
                // When inactive the player is made but not started; the loop flags below are still
                // set, so enable can replay the loop.
                if (active) {
                    
                    
                    // Loop count 0 plays once and relies on playerUpdate to restart at end of
                    // media; removing before adding keeps the listener registered only once.
                    if (loopCounts[key] == 0) {
                        player.removePlayerListener(this);
                        player.addPlayerListener(this);
                    } else {
                        player.setLoopCount(loopCounts[key]);
                    }
				// 开始播放
                    player.start();
                }

                // Only the key just played can be flagged, and only if it loops forever. This sits
                // in the same try, so an exception from start or a null player leaves the old
                // flags.
                for (int i = looping.length - 1; i >= 0; i--) {
                        looping[i] = (i == key && loopCounts[key] == 0);
                }

            } catch (Exception e) {
            }

            // resume() rebuilds the looping player only while started is false.
            started = false;
        }
    }

    public void stop(int key) {
        // Only the current key has a live player; for any other key this just clears its loop
        // flag.
        if (key == current) {
            if (player != null) {
                try {

                    player.stop();
                    
                } catch (Exception e) {
                }
            }
        }

        // looping is null before load, so nothing is cleared then.
        if (looping != null) {
            looping[key] = false;
        }
    }

    /**
     * Replays each looping sound with restart false.
     */
    public void enable() {

		// 重新开启声音并播放循环的声音
        active = true;
        
        
        // play still returns early while suspended, so enabling during a suspension starts
        // nothing.
        if (looping != null) {
            for (int i = looping.length - 1; i >= 0; i--) {
                if (looping[i] == true) {
                    play(i, false);
                }
            }
        }
    }

    /**
     * Stops and deallocates the player and marks the manager inactive. The loop flags are kept for
     * enable().
     */
    public void disable() {
        stopPlayer();
        active = false;
    }

    /**
     * Stops and deallocates the player; while suspended, play returns at once, and the loop flags
     * are kept for resume.
     */
    public void suspend() {
        stopPlayer();
        suspended = true;
    }

    /**
     * Unlike suspend, this clears every loop flag, so neither enable nor resume restarts anything;
     * it also lifts the suspension.
     */
    public void stopAll() {
        stopAndClearLoops();
        suspended = false;
    }

    public void resume() {
    	
        // A looping sound is rebuilt from scratch: the listener is removed so the closed player
        // sends no more restarts, then play(current, true) creates a fresh player.
        suspended = false;

            if (looping != null) {
                for (int i = looping.length - 1; i >= 0; i--) {

                    if (looping[i] == true) {
                        if (started == false && player != null) {
                            player.removePlayerListener(this);
                            player.close();
                            player = null;
                            play(current, true);
                        }
                    }

                }
            }
    }

    /**
     * Used by disable, suspend and stopAndClearLoops; the player object is kept, so replaying the
     * same key reuses it.
     */
    private void stopPlayer() {

        if (player != null) {
            try {
                player.stop();
                player.deallocate();
            } catch (Exception e) {}
        }
    }

    public void stopAndClearLoops() {

        stopPlayer();
        if (looping != null) {
            for (int i = looping.length - 1; i >= 0; i--) {
                looping[i] = false;
            }
        }
    }

    public boolean isPlaying(int key) {
        // Only the current key can report playing, and only while its player is STARTED.
        if (key == current) {
            if ((player != null) && (player.getState() == Player.STARTED)) {
                return true;
            }
        }
        return false;
    }

    public void playerUpdate(Player player, String event, Object eventData) {

    	try {

            // Restarts only this manager's own player, and only when the current sound loops
            // forever; events from a replaced player are ignored.
            if (event == PlayerListener.END_OF_MEDIA) {
                if (player == this.player) {
                    if (loopCounts[current] == 0) {
                        player.start();

                    }
                }
            }

        } catch (Exception e) {}
    }
}
