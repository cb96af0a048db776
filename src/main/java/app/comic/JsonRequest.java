/*
 * A plain holder read by RequestHelper.add, which fetches url and answers one of the two listeners
 * on the main thread.
 */
package app.comic;

import org.json.JSONObject;

/**
 * A GET of a JSON object (method 0 is GET, the only method used), answered through one of its
 * listeners. RequestHelper runs it.
 */
public class JsonRequest {
    final String url;
    final ResponseCallbacks.SuccessListener<JSONObject> successListener;
    final ResponseCallbacks.ErrorListener errorListener;

    public JsonRequest(int method, String url, JSONObject body, ResponseCallbacks.SuccessListener<JSONObject> successListener, ResponseCallbacks.ErrorListener errorListener) {
        this.url = url;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }
}
