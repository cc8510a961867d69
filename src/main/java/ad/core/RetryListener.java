/*
 * onResult carries a URL and a message; onFailed carries nothing.
 */
package ad.core;

/**
 * A RetryTask's outcomes, heard on the main thread.
 */
public interface RetryListener {
    void onFailed();

    void onResult(String url, String message);
}
