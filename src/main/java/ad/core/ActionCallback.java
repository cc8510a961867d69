/*
 * onResult comes only when a deep link was tried; onDone always follows.
 */
package ad.core;

/**
 * What AdLinkOpener tells of a click-through: whether an app took the URL, then that it is done.
 */
public interface ActionCallback {
    void onResult(String url, boolean success);

    void onDone();
}
