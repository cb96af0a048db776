/*
 * AppException subtype; its ErrorInfo constructor passes the info up to AppException.
 */
package app.comic;

public class ConnectionException extends AppException {
    public ConnectionException() {
    }

    public ConnectionException(ErrorInfo info) {
        super(info);
    }
}
