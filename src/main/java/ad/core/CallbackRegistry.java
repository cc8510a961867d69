/*
 * A single map serves the whole library, and since a plain HashMap is not thread-safe, every get,
 * put and remove must hold lock.
 */
package ad.core;

import java.util.HashMap;

/**
 * The apps' listeners by ad id, read and changed under lock.
 */
public final class CallbackRegistry {
    private static final CallbackRegistry INSTANCE = new CallbackRegistry();

    public final Object lock = new Object();
    public final HashMap<String, VideoAdListener> listeners = new HashMap<>();

    public static CallbackRegistry getInstance() {
        return INSTANCE;
    }
}
