/*
 * Keeping the application context, not the one passed in, stops this long-lived object from
 * holding an Activity.
 */
package ad.core;

import android.content.Context;

/**
 * Holds the application context for the video cache. Created once, on first use.
 */
public final class CacheManager {
    public static volatile CacheManager instance;

    public final Context context;

    public CacheManager(Context context) {
        this.context = context.getApplicationContext();
    }
}
