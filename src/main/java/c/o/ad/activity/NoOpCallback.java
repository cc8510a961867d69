/*
 * An ActionCallback whose result and completion methods both do nothing.
 */
package c.o.ad.activity;

import ad.core.ActionCallback;

public final class NoOpCallback implements ActionCallback {
    @Override
    public final void onResult(String trackingUrl, boolean redirectedRewarded) {}

    @Override
    public final void onDone() {}
}
