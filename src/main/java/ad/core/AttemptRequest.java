/*
 * Set url, payload and callback before start. Each call runs on a new thread, and both callbacks
 * arrive on that thread, not the main one. A null url fails inside the thread and comes back as
 * onError.
 */
package ad.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One POST of a payload to a URL, off the main thread. A 2xx answer completes; any other answer
 * or an exception is an error.
 */
public final class AttemptRequest {
    public String url;
    public String payload;
    public AttemptCallback callback;

    public interface AttemptCallback {
        void onError(Throwable error);

        void onComplete();
    }

    public void start() {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        // A null payload still sends the POST, with an empty body.
                        if (payload != null) {
                            out.write(payload.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code);
                    }
                } finally {
                    // Disconnects after success and failure alike.
                    connection.disconnect();
                }
            } catch (Exception e) {
                // The return keeps onComplete from following an error.
                callback.onError(e);
                return;
            }
            // Outside the try, so an exception thrown by onComplete is not reported as onError.
            callback.onComplete();
        }).start();
    }
}
