/*
 * AppException subtype with only a no-argument constructor.
 */
package app.comic;

public class RequestException extends AppException {
    public RequestException() {
        super();
    }
}
