/*
 * The HashMap is not thread-safe, so every reader and writer must synchronize on lock.
 */
package ad.core;

import java.util.HashMap;

/**
 * Preloaded AdWebViews by ad id, read and changed under lock. Created on first use.
 */
public final class AdViewCache {
    public static volatile AdViewCache instance;

    public final Object lock = new Object();
    public final HashMap<String, AdWebView> views = new HashMap<>();
}
