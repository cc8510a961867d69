/*
 * Posts even when called on the main thread, so the runnable always runs later and never inline.
 */
package ad.core;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    /** Runs the runnable on the main looper. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
