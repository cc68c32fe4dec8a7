/*
 * Receives the final RecordErrorMessages when a screen recording ends or fails.
 */
package unnamed;

public abstract class ResultCallback {
    public abstract void onResult(RecordErrorMessages recordErrorMessages);
}
