package app.comic;

/**
 * A callback that {@link #then(Task)} calls with a {@link Task} to produce a result.
 */
public interface Continuation<TTaskResult, TContinuationResult> {
    /**
     * Receives the preceding task. Its return value is this callback's result.
     */
    TContinuationResult then(Task<TTaskResult> task);
}
