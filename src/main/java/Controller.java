/**
 * A interface to get controller events. <code>Controller</code> enables to get controller events by abstract commands.
 * The event can also be represented as a key code.
 */
public interface Controller{
  /// Loads a set of commands for querying a controller event.
  /**
   * @param commands names listing to poll.
   * @param keyCodeList key codes for the commands.
   * @param timeout timeout values.
   * @param queueLen queue lengths for the events.
   * @throws IllegalArgumentException if an argument is invalid.
   */
  void load(String[] commands, int[] keyCodeList, int[] timeout, int[] queueLen)
  throws IllegalArgumentException;
  
  /// Reads an event.
  /**
   * @return the event as a number.
   * @throws Exception if reading the event fails.
   */
  int read() throws Exception;
  
  /// Sets a key state.
  /**
   * @param keyCode the key code to be set.
   * @param isDown is equal to true if the key is on.
   */
  void setKeyState(int keyCode, boolean isDown);

  /// Presses a key.
  /**
   * @param keyCode the key code of the key to be pressed.
   */
  void press(int keyCode);

  /// Resets a state of this controller.
  void reset();

  /// Starts polling the controller queue.
  void start2();

  /// Stop polling the controller queue.
  void stop2();

  /// Pauses polling and make notification of events stopped. 
  void pause();

  /// Resumes polling and make notification of events restarted.
  void resume();

  /// Tells if a specified key is pressed.
  /**
   * @param keyCode the key code of which key to be test.
   * @return true if the specified key is pressed.
   */
  boolean isKeyDown(int keyCode);
}
