/*
 * add hands each JsonRequest to a pool thread. That thread runs one blocking OkHttp call and turns
 * its outcome into a single post to the main looper: the parsed object goes to the success
 * listener, or an AppException goes to the error listener. One client and one queue are shared by
 * every caller.
 */
package app.comic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request queue. Each request runs on TaskExecutors' pool and is answered on the main
 * thread: a network failure comes as ConnectionException, an error status or a body that is no
 * JSON object as RequestException.
 */
public class RequestHelper {
    private static RequestHelper queue;
    private final OkHttpClient client = new OkHttpClient();

    public static RequestHelper getQueue(Context context) {
        if (queue == null) {
            queue = new RequestHelper();
        }
        return queue;
    }

    public void add(final JsonRequest request) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        TaskExecutors.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                AppException error;
                try (Response response = client.newCall(new Request.Builder().url(request.url).build()).execute()) {
                    if (response.isSuccessful()) {
                        // Parsed on the pool thread, so the main thread receives a ready
                        // JSONObject; a body that is not an object throws JSONException into the
                        // branch below.
                        final JSONObject json = new JSONObject(response.body().string());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                request.successListener.onResponse(json);
                            }
                        });
                        // Leaves before the error post, so a success never also reports a failure.
                        return;
                    }
                    error = new RequestException();
                } catch (JSONException e) {
                    error = new RequestException();
                } catch (IOException e) {
                    // Covers a failed call and a failed body read alike.
                    error = new ConnectionException();
                }
                // The anonymous Runnable can capture only an effectively final local, and error is
                // assigned in three branches, so it is copied here first.
                final AppException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.errorListener.onErrorResponse(failure);
                    }
                });
            }
        });
    }
}
