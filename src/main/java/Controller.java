/**
 * A interface to play the game's sounds. <code>Controller</code> loads a table of sound files and plays them by index.
 * The index is the sound's place in the table.
 */
public interface Controller{
  /// Loads a table of sounds.
  /**
   * @param files names of the sound files.
   * @param groups channel groups for the sounds.
   * @param priorities priorities of the sounds.
   * @param loopCounts loop counts, 0 to loop forever.
   * @throws IllegalArgumentException if an argument is invalid.
   */
  void load(String[] files, int[] groups, int[] priorities, int[] loopCounts)
  throws IllegalArgumentException;
  
  /// Loads the next sound.
  /**
   * @return the number of sounds loaded, 0 when all are.
   * @throws Exception if loading the sound fails.
   */
  int loadNext() throws Exception;
  
  /// Plays a sound.
  /**
   * @param key the index of the sound.
   * @param restart is equal to true if a sound that is playing starts again.
   */
  void play(int key, boolean restart);

  /// Stops a sound.
  /**
   * @param key the index of the sound to be stopped.
   */
  void stop(int key);

  /// Turns the sound on and restarts looping sounds.
  void enable();

  /// Turns the sound off.
  void disable();

  /// Stops the sounds while the game is paused.
  void suspend();

  /// Ends the pause and restarts looping sounds. 
  void resume();

  /// Stops all sounds and ends the pause.
  void stopAll();

  /// Tells if a specified sound is playing.
  /**
   * @param key the index of the sound to be tested.
   * @return true if the specified sound is playing.
   */
  boolean isPlaying(int key);
}
