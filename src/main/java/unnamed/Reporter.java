package unnamed;

/**
 * Hands the outcome of each SDK operation to one listener.
 */
public class Reporter {
    public interface ReporterListener {
        void onEvent(boolean success, String what, long nanoTime, Throwable throwable);
    }

    private static ReporterListener listener;

    /**
     * Only one listener is kept. A new one replaces it, and null removes it.
     */
    public static void setListener(ReporterListener listener) {
        Reporter.listener = listener;
    }
}
