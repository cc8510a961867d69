package ad.core;

/** The plain PoolListener. */
public final class DefaultPoolListener implements TaskExecutor.PoolListener {
}
