/*
 * send queues one GET for each non-empty URL, while buildList only assembles a list and sends
 * nothing itself.
 */
package ad.core;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends tracker URLs as HTTP GETs off the main thread. Answers and failures are ignored.
 */
public final class TrackerSender {
    private static final TrackerSender INSTANCE = new TrackerSender();

    /**
     * A single worker thread, so trackers go out one at a time in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TrackerSender getInstance() {
        return INSTANCE;
    }

    public void send(List<String> urls) {
        if (urls == null) {
            return;
        }
        // Iterates a copy, so the caller may change its list while this loop runs.
        for (final String url : new ArrayList<>(urls)) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            executor.execute(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Asking for the response code is what sends the request; the body is never
                    // read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    Logger.getInstance();
                }
            });
        }
    }

    /**
     * The list to send when a click-through's deep link failed: that URL when there is one, then
     * the fail trackers.
     */
    public ArrayList<String> buildList(String url, List<String> failTrackers) {
        // With url "a" and fail trackers ["b", "c"] the result is ["a", "b", "c"]; an empty url is
        // left out.
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(url)) {
            list.add(url);
        }
        if (failTrackers != null) {
            list.addAll(failTrackers);
        }
        return list;
    }
}
