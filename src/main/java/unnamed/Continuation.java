package unnamed;

/**
 * An interface for a continuation for {@link Task}.
 *
 * @param <TTaskResult> Result type of this {@link Task}.
 * @param <TContinuationResult> Final result type that consumers of this API want to have.
 */
public interface Continuation<TTaskResult, TContinuationResult> {
    /**
     * @param task Result of this {@link Task}.
     * @return Final result that consumers want to have.
     */
    TContinuationResult then(Task<TTaskResult> task);
}
