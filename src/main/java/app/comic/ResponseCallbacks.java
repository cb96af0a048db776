/*
 * Groups the two listener types that JsonRequest carries; RequestHelper calls one of them on the
 * main thread.
 */
package app.comic;

/**
 * The two answers of a request: its parsed response, or the error that stopped it.
 */
public interface ResponseCallbacks {
    interface SuccessListener<T> {
        void onResponse(T response);
    }

    interface ErrorListener {
        void onErrorResponse(AppException error);
    }
}
