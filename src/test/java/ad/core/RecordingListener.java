/*
 * Records callbacks as words in call order so a test can compare the whole sequence with one
 * assertEquals; errors keep their code and message.
 */
package ad.core;

import java.util.ArrayList;
import java.util.List;

/** A publisher's VideoAdListener that records each callback as a word. */
public final class RecordingListener implements VideoAdListener {
    public final List<String> events = new ArrayList<>();

    /** Registers a new one under the ad id, as an app does. */
    public static RecordingListener register(String adId) {
        RecordingListener listener = new RecordingListener();
        // Puts the listener into the shared registry while holding its lock, so the map is not
        // changed under code that reads it with the lock held; registering the same id again
        // replaces the earlier listener.
        synchronized (CallbackRegistry.getInstance().lock) {
            CallbackRegistry.getInstance().listeners.put(adId, listener);
        }
        return listener;
    }

    @Override public void onShow() { events.add("show"); }
    @Override public void onClick() { events.add("click"); }
    @Override public void onClose() { events.add("close"); }
    @Override public void onError(int code, String message) { events.add("error " + code + " " + message); }
    @Override public void onAttached() { events.add("attached"); }
    @Override public void onClicked() { events.add("clicked"); }
    @Override public void onEndScreenShown() { events.add("endScreen"); }
    @Override public void onDestroyed() { events.add("destroyed"); }
}
