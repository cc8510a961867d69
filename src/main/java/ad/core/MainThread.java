package ad.core;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** Runs the runnable on the main looper. */
    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
