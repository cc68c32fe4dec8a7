/*
 * Receives log text, which PlayableLog posts on the main thread.
 */
package unnamed;

public interface LogCallback {
  void onLog(String content);
}
