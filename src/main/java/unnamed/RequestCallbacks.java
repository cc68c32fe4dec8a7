/*
 * Groups two callbacks: a typed success result and a failure that carries no details.
 */
package unnamed;

public class RequestCallbacks {
    public interface SuccessCallback<T> {
        void onSuccess(T result);
    }

    public interface FailureCallback {
        void onError();
    }
}
