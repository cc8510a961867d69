/*
 * Holds no state, and getInstance always returns the same object.
 */
package ad.core;

/**
 * The library's logger, fetched as a singleton wherever something is worth a log line.
 */
public final class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }
}
