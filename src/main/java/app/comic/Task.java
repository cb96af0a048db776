package app.comic;

/**
 * The result of some work, handed to a Continuation.
 */
public class Task<TResult> {
}
