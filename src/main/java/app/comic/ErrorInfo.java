package app.comic;

/**
 * What went wrong with a request, handed to AppException.
 */
public class ErrorInfo {
}
