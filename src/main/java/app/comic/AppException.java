/*
 * Checked exception base type; only the Throwable constructor passes a cause on to Exception.
 */
package app.comic;

public class AppException extends Exception {
    public AppException() {
    }

    public AppException(ErrorInfo info) {
    }

    public AppException(Throwable cause) {
        super(cause);
    }

    void setRetryDelay(long delay) {
    }
}
