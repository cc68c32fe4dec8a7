/*
 * Outcome of a BaseRequest attempt: the body with its HTTP code, or the failure exception, which
 * may be null.
 */
package unnamed;

public interface PlayableListener {
    void onResponse(String response, int code);

    void onError(Exception exc);
}
